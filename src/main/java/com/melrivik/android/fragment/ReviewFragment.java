/*
 * loadReviews runs when the view is created and whenever the tab is shown again, and fetches only
 * when the current subject differs from loadedSubjectId. The reply reaches onReviewsLoaded, which
 * drops it if the fragment was detached or the subject changed meanwhile, then either puts a
 * ReviewCardFragment for the first card into review_container or removes the card fragment there
 * and shows a message in emptyView.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.review.ReviewModel;

import java.util.List;

/**
 * The review tab: the review cards of the current subject's knowledge points (ReviewCardFragment), from the first
 * one on; they are loaded again when the tab is shown with another subject.
 */
public class ReviewFragment extends BaseFragment {

    private TextView emptyView;
    /**
     * The subject last asked for; null makes the next loadReviews fetch again.
     */
    private String loadedSubjectId;

    public static ReviewFragment newInstance() {
        return new ReviewFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_review;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.review_empty);
        loadReviews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadReviews();
        }
    }

    private void loadReviews() {
        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        String subjectId = subject == null ? null : subject.subjectId;
        // A null subject never matches, so with no subject the message is shown each time the tab
        // appears.
        if (subjectId != null && subjectId.equals(loadedSubjectId)) {
            return;
        }
        loadedSubjectId = subjectId;
        if (subjectId == null) {
            showEmpty(R.string.review_please_select_subject);
            return;
        }
        // The error is not read: onReviewsLoaded treats null reviews like an empty list.
        ManagerRegistry.getStudyRepository().fetchAllReviews(subjectId, (reviews, e) -> onReviewsLoaded(subjectId, reviews));
    }

    private void onReviewsLoaded(String subjectId, List<ReviewModel> reviews) {
        // subjectId is the one captured when asking; a reply for a subject switched away from
        // meanwhile is ignored.
        if (!isAdded() || !subjectId.equals(loadedSubjectId)) {
            return;
        }
        if (reviews == null || reviews.isEmpty()) {
            // loaded again the next time the tab is shown
            loadedSubjectId = null;
            showEmpty(R.string.review_no_cards);
            return;
        }
        showCards(reviews.get(0));
    }

    private void showCards(ReviewModel first) {
        emptyView.setVisibility(View.GONE);
        // commitAllowingStateLoss lets the swap go through even if the reply comes after the
        // fragment's state was saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.review_container, ReviewCardFragment.newInstance(first))
                .commitAllowingStateLoss();
    }

    private void showEmpty(int textId) {
        Fragment cards = getChildFragmentManager().findFragmentById(R.id.review_container);
        if (cards != null) {
            getChildFragmentManager().beginTransaction().remove(cards).commitAllowingStateLoss();
        }
        emptyView.setText(textId);
        emptyView.setVisibility(View.VISIBLE);
    }
}
