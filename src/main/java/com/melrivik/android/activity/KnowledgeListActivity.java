/*
 * Lists a subject's reviews through ReviewKnowledgeAdapter and, when a room id comes in, also
 * fetches that room and enters it. onCreate reads both ids from the Intent, sets the title and
 * wires the adapter to the activity-owned list. It then starts two independent requests: one
 * callback refills the list, and the other hands the match to RoomEnterManager. The list field is
 * the adapter's backing data, so it is changed in place rather than replaced.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.adapter.ReviewKnowledgeAdapter;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.RoomEnterManager;
import com.melrivik.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The knowledge points of a subject with how far each is learned (ReviewKnowledgeAdapter), from the subject's
 * KnowledgeStore and the user's progress. The desktop widget opens it for the subject being learned; a room link
 * (DeepLinkHandler) opens it for the room's subject with the room's id, and the room is then entered over it.
 */
public class KnowledgeListActivity extends BaseActivity {
    private static final String EXTRA_SUBJECT_ID = "subject_id";
    private static final String EXTRA_ROOM_ID = "room_id";

    /**
     * Shared with the adapter as its data; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private final List<ReviewModel> knowledge = new ArrayList<>();
    private ReviewKnowledgeAdapter adapter;

    public static void start(Context context, String subjectId, String roomId) {
        Intent intent = new Intent(context, KnowledgeListActivity.class);
        intent.putExtra(EXTRA_SUBJECT_ID, subjectId);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_list);
        String subjectId = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
        String roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        TextView title = findViewById(R.id.common_title);
        // The subject's own name is shown only when the current subject matches the requested id;
        // otherwise the generic title is shown. subject.subjectId must be non-null for this check.
        if (subject != null && subject.subjectId.equals(subjectId)) {
            title.setText(subject.subjectName);
        } else {
            title.setText(R.string.knowledge_list_title);
        }

        RecyclerView recyclerView = findViewById(R.id.rcv_knowledge);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewKnowledgeAdapter(R.layout.item_knowledge_list, knowledge);
        // Shown by the adapter while the list is empty, which covers the time before the first
        // load and a load that failed.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_empty_layout, null));
        recyclerView.setAdapter(adapter);
        // The result comes back through onKnowledgeLoaded as either a list or an exception.
        ManagerRegistry.getStudyRepository().fetchAllReviews(subjectId, this::onKnowledgeLoaded);

        // Only a non-empty room id starts the room fetch; null or empty skips it, and the screen
        // then only lists knowledge.
        if (!TextUtils.isEmpty(roomId)) {
            ManagerRegistry.getRoomRepository().fetchMatch(roomId, this::onRoomFetched);
        }
    }

    private void onBackClick(View v) {
        Tracker.onClick(v);
        finish();
    }

    private void onKnowledgeLoaded(List<ReviewModel> list, Exception e) {
        // A null list counts as a failure and leaves the current rows in place, while an empty
        // list clears them.
        if (list == null) {
            CommonUtils.handleRequestError(e);
            return;
        }
        knowledge.clear();
        knowledge.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void onRoomFetched(OnlineMatch match, Exception e) {
        if (match == null) {
            // The not-found toast appears only when handleRequestError returns false for this
            // error.
            if (!CommonUtils.handleRequestError(e)) {
                ToastUtils.showToastRes(R.string.remind_room_not_found);
            }
            return;
        }
        // The fetch can finish after the screen is closing, and entering a room on top of a
        // finishing activity is skipped.
        if (!isFinishing()) {
            RoomEnterManager.getInstance().enterRoom(this, match);
        }
    }
}
