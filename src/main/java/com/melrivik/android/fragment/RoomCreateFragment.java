/*
 * Shows the current subject's name and a horizontal row of member counts from MIN_MEMBERS to
 * MAX_MEMBERS, one of them highlighted by HighlightAdapter. The create button turns the
 * highlighted position back into a count for RoomUtils.createRoom; when a room comes back it
 * starts ChatActivity with it and closes this activity.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.adapter.HighlightAdapter;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.RoomUtils;
import com.melrivik.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CreateRoomActivity's content: creates a room of the current subject for the number of learners picked, and
 * opens it.
 */
public class RoomCreateFragment extends BaseFragment {
    /**
     * Both bounds are included: rows read 2, 3 and 4 learners, so row p stands for p + 2.
     */
    private static final int MIN_MEMBERS = 2;
    private static final int MAX_MEMBERS = 4;

    private HighlightAdapter memberAdapter;

    public static RoomCreateFragment newInstance() {
        return new RoomCreateFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_create;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        TextView subjectView = view.findViewById(R.id.subject_name);
        // With no current subject the name stays empty; creating is blocked only at click time.
        subjectView.setText(subject == null ? null : subject.subjectName);

        List<String> counts = new ArrayList<>();
        for (int i = MIN_MEMBERS; i <= MAX_MEMBERS; i++) {
            counts.add(getString(R.string.room_member_count_format, i));
        }
        memberAdapter = new HighlightAdapter(R.layout.item_member_layout, counts);
        // A tap only moves the highlight; nothing is sent until create is pressed.
        memberAdapter.setOnItemClickListener((adapter, v, position) -> memberAdapter.setHighlightPosition(position));
        RecyclerView memberList = view.findViewById(R.id.member_list);
        memberList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        memberList.setAdapter(memberAdapter);

        view.findViewById(R.id.create_room).setOnClickListener(this::onCreateClick);
    }

    private void onCreateClick(View v) {
        Tracker.onClick(v);
        if (UserManager.getInstance().getCurrentSubject() == null) {
            ToastUtils.showToastRes(R.string.error_subject_empty);
            return;
        }
        // Disabled until the reply arrives, so repeated taps don't ask for several rooms;
        // onRoomCreated enables it again whatever the outcome.
        v.setEnabled(false);
        // Example: the highlight on the second row, position 1, asks for 2 + 1 = 3 learners.
        RoomUtils.createRoom(requireActivity(), MIN_MEMBERS + memberAdapter.getHighlightPosition(),
                (match, e) -> onRoomCreated(v, match));
    }

    private void onRoomCreated(View button, OnlineMatch match) {
        button.setEnabled(true);
        // A null match leaves this screen open with the button usable; the error is not read here.
        // isAdded keeps requireActivity from throwing after the fragment was detached.
        if (match == null || !isAdded()) {
            return;
        }
        ChatActivity.start(requireActivity(), match);
        CommonUtils.finishSafely(requireActivity());
    }
}
