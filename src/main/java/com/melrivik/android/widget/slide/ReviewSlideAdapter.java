/*
 * Shows review items on SlideCard views. Neighbours come from the study repository's findReview
 * for the item's knowledge_id, with 1 passed from getNext and -1 from getPrevious.
 */
package com.melrivik.android.widget.slide;

import android.content.Context;
import android.view.View;

import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.review.ReviewModel;

public class ReviewSlideAdapter implements SlideAdapter<ReviewModel> {

    private View.OnClickListener clickListener;

    /**
     * Must be set before cards are created, since createView hands the listener to each card only
     * once, when the card is built.
     */
    public ReviewSlideAdapter setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public View createView(Context context) {
        SlideCard card = new SlideCard(context);
        card.setClickListener(clickListener);
        return card;
    }

    @Override
    public void bindView(View view, ReviewModel data) {
        if (view instanceof SlideCard) {
            SlideCard card = (SlideCard) view;
            card.setModel(data);
        }
    }

    @Override
    public void recycleView(View view) {
        if (view instanceof SlideCard) {
            SlideCard card = (SlideCard) view;
            // Recycling only calls hideNote; binding a new model is left to bindView.
            card.hideNote();
        }
    }

    @Override
    public ReviewModel getNext(ReviewModel data) {
        return ManagerRegistry.getStudyRepository().findReview(data.knowledge_id, 1);
    }

    @Override
    public ReviewModel getPrevious(ReviewModel data) {
        return ManagerRegistry.getStudyRepository().findReview(data.knowledge_id, -1);
    }
}
