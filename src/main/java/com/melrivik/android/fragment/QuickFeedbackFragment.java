/*
 * Dialog that lists quick-feedback replies, in shuffled order, from the config entry named in its
 * arguments. If the config has no such entry, the dialog dismisses itself. For one source value, a
 * tap reports a five-field event built from the arguments and closes the dialog. For any other
 * source, a tap reports the entry name and the message and follows the reply's next key. The next
 * key can open a room dialog, the feedback web page or a new instance with that key as its room
 * argument; otherwise a thank-you toast is shown.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.adapter.TextListAdapter;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.widget.TopDividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickFeedbackFragment extends BaseDialogFragment {

    /**
     * Argument keys and values, decoded when the class loads.
     */
    public static final String KEY_SOURCE = RoomState.decodeXorString("");
    public static final String KEY_MESSAGE = com.melrivik.android.utils.Strings.unscramble("");
    public static final String VALUE_OTHER = RoomState.decodeXorString("");
    public static final String KEY_ROOM_ID = com.melrivik.android.utils.Strings.unscramble("");
    public static final String VALUE_ENTER_ROOM = RoomState.decodeXorString("");
    public static final String KEY_TITLE = com.melrivik.android.utils.Strings.unscramble("");


    /**
     * Shows the dialog with the given room and a fixed source value.
     */
    public static void showDialog(final FragmentManager manager, String room) {
        QuickFeedbackFragment dialog = new QuickFeedbackFragment();
        Bundle b = new Bundle();
        b.putString(KEY_ROOM_ID, room);
        b.putString(KEY_SOURCE, com.melrivik.android.utils.Strings.unscramble(""));
        dialog.setArguments(b);
        dialog.show(manager, RoomState.decodeXorString(""));
    }

    /**
     * Like showDialog, but it also stores a title, a source, an integer type and two fixed strings
     * under decoded keys.
     */
    public static void showDialogWithArgs(final FragmentManager manager, String room, String title, String source, int type) {
        QuickFeedbackFragment dialog = new QuickFeedbackFragment();
        Bundle b = new Bundle();
        b.putString(KEY_ROOM_ID, room);
        b.putString(RoomState.decodeXorString(""), title);
        b.putString(com.melrivik.android.utils.Strings.unscramble(""), source);
        b.putInt(RoomState.decodeXorString(""), type);
        b.putString(com.melrivik.android.utils.Strings.unscramble(""), RoomState.decodeXorString(""));
        b.putString(com.melrivik.android.utils.Strings.unscramble(""), RoomState.decodeXorString(""));
        dialog.setArguments(b);
        dialog.show(manager, com.melrivik.android.utils.Strings.unscramble(""));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_quick_feedback_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads arguments without a null check; both factory methods always set them.
        String source = getArguments().getString(com.melrivik.android.utils.Strings.unscramble(""));
        // For one source value, the placeholder and avatar views are hidden.
        if (RoomState.decodeXorString("").equals(source)) {
            view.findViewById(R.id.place_view).setVisibility(View.GONE);
            view.findViewById(R.id.avatar).setVisibility(View.GONE);
        }
        RecyclerView rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The adapter holds the items list itself, so replies added below appear when the adapter
        // is attached.
        final TextListAdapter adapter = new TextListAdapter(R.layout.item_quick_feedback_layout, items);
        final JSONObject json = CommonUtils.getConfigJson();
        final String sourceKey = getArguments().getString(com.melrivik.android.utils.Strings.unscramble(""));
        // A key with no config entry closes the dialog at once, and no list is shown.
        if (!json.containsKey(sourceKey)) {
            dismissAllowingStateLoss();
        } else {
            final JSONObject jsonSource = json.getJSONObject(sourceKey);
            final String sourceName = jsonSource.getString(RoomState.decodeXorString(""));
            final String sourceTitle = jsonSource.getString(com.melrivik.android.utils.Strings.unscramble(""));
            ((TextView) view.findViewById(R.id.title)).setText(sourceTitle);
            final JSONArray messages = jsonSource.getJSONArray(RoomState.decodeXorString(""));
            // The JSONArray itself is shuffled before items are built from it in order, so a
            // tapped position points at the matching message object.
            Collections.shuffle(messages);
            for (int i = 0; i < messages.size(); i++) {
                items.add(messages.getJSONObject(i).getString(com.melrivik.android.utils.Strings.unscramble("")));
            }
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    JSONObject item = messages.getJSONObject(position);
                    String nextKey = item.getString(RoomState.decodeXorString(""));
                    String message = item.getString(com.melrivik.android.utils.Strings.unscramble(""));
                    if (RoomState.decodeXorString("").equals(source)) {
                        String startTime = getArguments().getString(RoomState.decodeXorString(""));
                        String url = RoomState.decodeXorString("");
                        final String additions = getArguments().getString(com.melrivik.android.utils.Strings.unscramble(""));
                        String source = getArguments().getString(RoomState.decodeXorString(""));
                        // A type of -1 means the argument was missing. In that case, an
                        // internal-error toast is shown and the dialog closes without reporting.
                        int type = getArguments().getInt(com.melrivik.android.utils.Strings.unscramble(""), -1);
                        if (type == -1) {
                            ToastUtils.showToastRes(R.string.error_internal);
                            dismissAllowingStateLoss();
                            return;
                        } else if (type == 2) {
                            url = RoomState.decodeXorString("");
                            url = String.format(url, source);
                        } else if (type == 3) {
                            url = com.melrivik.android.utils.Strings.unscramble("");
                            url = String.format(url, source);
                        }
                        // Reports start time, additions, url, the config entry's name and the
                        // tapped message, then thanks the user.
                        EventReporter.sendFivePayload(startTime, additions, url, sourceName, message);
                        ToastUtils.showToastRes(R.string.quick_feedback_success);
                        dismissAllowingStateLoss();
                    } else {
                        EventReporter.sendTextPair(sourceName, message);
                        // nextKey is compared with two fixed values first. Only if neither matches
                        // is it tried as another config entry.
                        if (com.melrivik.android.utils.Strings.unscramble("").equals(nextKey)) {
                            RoomFragment.showDialog(requireActivity().getSupportFragmentManager());
                        } else if (RoomState.decodeXorString("").equals(nextKey)) {
                            H5Activity.openFeedback(requireActivity());
                        } else if (!TextUtils.isEmpty(nextKey) && json.containsKey(nextKey)) {
                            QuickFeedbackFragment.showDialog(requireActivity().getSupportFragmentManager(), nextKey);
                        } else {
                            ToastUtils.showToastRes(R.string.feedback_success_thanks);
                        }
                        // After any tap on this path, the dialog closes.
                        dismissAllowingStateLoss();
                    }
                }
            });
            rcv.setAdapter(adapter);
            // A 1-unit top divider in the divider colour separates the rows.
            rcv.addItemDecoration(new TopDividerDecoration(1, ContextCompat.getColor(App.getContext(), R.color.divider_color)));
        }
    }


    /**
     * Reply texts in the same shuffled order the click handler indexes.
     */
    List<String> items = new ArrayList<>();

}
