/*
 * Dialog that lists the knowledge review items linked to a Question for the user's current
 * subject. show() puts the Question into the arguments. onViewCreated takes the knowledge ids from
 * question.associate_knowledge_id, keyed by the current subject id, and asks the study repository
 * for the matching reviews. The results are appended to reviewList, which the adapter also uses,
 * and the adapter is then refreshed.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.adapter.ReviewAdapter;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeDialogFragment extends BaseDialogFragment {
    public static final String TAG = OneLoginViewConfig.decodeString("");
    private ReviewAdapter adapter;
    /**
     * The adapter holds this same list, so appending to it and notifying the adapter updates the
     * screen.
     */
    private List<ReviewModel> reviewList = new ArrayList();

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    public int getLayoutId() {
        return R.layout.fragment_knowledge_layout;
    }

    public static void show(FragmentManager fragmentManager, Question question) {
        KnowledgeDialogFragment knowledgeDialogFragment = new KnowledgeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(OneLoginViewConfig.decodeString(""), question);
        knowledgeDialogFragment.setArguments(bundle);
        knowledgeDialogFragment.show(fragmentManager, ScoreResultFinal.xorDecode(""));
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        Bundle arguments = getArguments();
        String questionKey = ScoreResultFinal.xorDecode("");
        // The arguments must be present, which holds when the fragment was opened through show().
        Question question = (Question) arguments.getSerializable(questionKey);
        RecyclerView recyclerView = view.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The adapter is attached before the fetch starts, so loaded items appear as soon as they
        // are appended.
        this.adapter = new ReviewAdapter(R.layout.item_match_knowledge_layout, this.reviewList);
        recyclerView.setAdapter(this.adapter);
        SubjectModel currentSubject = UserManager.getInstance().getCurrentSubject();
        List knowledgeIds = question.associate_knowledge_id.get(currentSubject.subjectId);
        // When the question has no ids for the current subject, a toast is shown and the dialog
        // closes without a fetch.
        if (knowledgeIds == null) {
            ToastUtils.showToastRes(R.string.warning_no_associate_knowledge);
            dismissAllowingStateLoss();
            return;
        }
        ManagerRegistry.getStudyRepository().fetchReviewsByIds(currentSubject.subjectId, knowledgeIds,
                (loaded, exc) -> onKnowledgeLoaded(loaded, exc));
    }

    private void onCloseClick(View view) {
        Tracker.onClick(view);
        dismissAllowingStateLoss();
    }

    /**
     * New reviews are appended rather than replacing the list; the adapter is refreshed only if it
     * was created.
     */
    private void onKnowledgeLoaded(List reviews, Exception exc) {
        this.reviewList.addAll(reviews);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
