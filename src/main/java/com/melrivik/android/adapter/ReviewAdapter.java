/*
 * Renders each review model in a slide card set up as a compact list item. Notes, questions and
 * the question list are hidden, the height is not auto-adjusted, and the card gets fixed side and
 * bottom padding.
 */
package com.melrivik.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.widget.slide.SlideCard;

import java.util.List;

public class ReviewAdapter extends BaseQuickAdapter<ReviewModel, BaseViewHolder> {
    public ReviewAdapter(int layoutResId, List<ReviewModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ReviewModel item) {
        SlideCard slideCard = holder.getView(R.id.slideCard);

        // On every bind, 24dp side padding and 16dp bottom padding are converted to pixels for the
        // screen density, and the top padding stays 0.
        int paddingStart = CommonUtils.dpToPx(App.getContext(), 24.0F);
        int paddingBottom = CommonUtils.dpToPx(App.getContext(), 16.0F);
        slideCard
                .setShowNote(false)
                .setShowQuestions(false)
                .setAutoAdjustHeight(false)
                .hideQuestionList()
                .setContentPadding(paddingStart, 0, paddingStart, paddingBottom)
                .setModel(item);
    }
}
