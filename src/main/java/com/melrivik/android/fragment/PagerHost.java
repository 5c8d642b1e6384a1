/*
 * Takes the knowledge id, start position and mark-all-wrong flag that newInstance puts in the
 * arguments, finds the matching card among the study repository's last-built review cards, and
 * hands its knowledge point's questions to both a ViewPager2 and an index list. The two follow
 * each other: a tapped row turns the pager, and the pager's PageSelectedCallback is given this
 * fragment, whose refreshIndicator marks the row of the page shown. Without a card the screen
 * closes after an error toast.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melrivik.android.R;
import com.melrivik.android.adapter.QuestionDetailAdapter;
import com.melrivik.android.adapter.SelectableQuestionAdapter;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;

import java.util.List;

/**
 * The questions of a review card's knowledge point, one page each (QuestionDetailAdapter), over the list of them all
 * (SelectableQuestionAdapter), which marks the page shown and turns to the question tapped.
 */
public class PagerHost extends BaseFragment {
    private static final String ARG_MARK_ALL_WRONG = "mark_all_wrong";
    private static final String ARG_KNOWLEDGE_ID = "knowledge_id";
    private static final String ARG_POSITION = "position";

    private ViewPager2 pager;
    private RecyclerView indicatorList;
    private SelectableQuestionAdapter indicatorAdapter;

    public static PagerHost newInstance(boolean markAllWrong, String knowledgeId, int position) {
        PagerHost fragment = new PagerHost();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MARK_ALL_WRONG, markAllWrong);
        args.putString(ARG_KNOWLEDGE_ID, knowledgeId);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pager_host;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when the fragment was made without newInstance.
        Bundle args = requireArguments();
        // The card that opened this screen is among the review cards built last
        ReviewModel review = ManagerRegistry.getStudyRepository().findReview(args.getString(ARG_KNOWLEDGE_ID), 0);
        // findReview gives null when the id is not among the cards built last; finishSafely then
        // closes the host activity, and return stops before any view is set up.
        if (review == null || review.origin_knowledge == null) {
            ToastUtils.showToastRes(R.string.error_internal);
            CommonUtils.finishSafely(requireActivity());
            return;
        }
        List<Question> questions = review.origin_knowledge.questions;

        QuestionDetailAdapter pageAdapter = new QuestionDetailAdapter(R.layout.item_question_detail_layout, questions);
        pageAdapter.setWrongIds(review.origin_knowledge.wrong_question_ids);
        pageAdapter.setMarkAllWrong(args.getBoolean(ARG_MARK_ALL_WRONG));
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(pageAdapter);

        // The index list shares the same questions list as the pages, so a row position and a page
        // position name the same question.
        indicatorAdapter = new SelectableQuestionAdapter(R.layout.item_selectable_question_layout, questions);
        indicatorAdapter.setOnItemClickListener((adapter, itemView, position) -> pager.setCurrentItem(position));
        indicatorList = view.findViewById(R.id.question_index);
        indicatorList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        indicatorList.setAdapter(indicatorAdapter);

        pager.registerOnPageChangeCallback(new PageSelectedCallback(this));
        // false jumps without the scroll animation; refreshIndicator is called right after, so the
        // starting row is marked even when no page change is reported.
        pager.setCurrentItem(args.getInt(ARG_POSITION), false);
        refreshIndicator();
    }

    /** Marks the question of the page shown in the list, and brings it into view. */
    void refreshIndicator() {
        int position = pager.getCurrentItem();
        // notifyDataSetChanged rebinds every row, so the row marked before loses its mark as the
        // new one gains it; scrollToPosition then brings the row into the list's view.
        indicatorAdapter.setSelectedPosition(position);
        indicatorAdapter.notifyDataSetChanged();
        indicatorList.scrollToPosition(position);
    }
}
