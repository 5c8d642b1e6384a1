/*
 * Binds knowledge review rows: a numbered HTML title, an exam-priority icon, and a star rating
 * with a mastered or unlearned label that depends on whether the item has been learned.
 */
package com.melrivik.android.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.couchdb.Statistic;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

import per.wsj.library.AndRatingBar;

public class ReviewKnowledgeAdapter extends BaseQuickAdapter<ReviewModel, BaseViewHolder> {

    public ReviewKnowledgeAdapter(int layoutResId, List<ReviewModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewModel item) {
        // Uses the title when present and the item text otherwise. Both get order + 1 as their
        // number, so order 0 displays as 1, through format strings from two decode helpers.
        if (!TextUtils.isEmpty(item.title)) {
            CommonUtils.setHtmlText(helper.getView(R.id.knowledge_title), String.format(Statistic.decodeString(""), (item.order + 1), item.title), -1, false);
        } else {
            CommonUtils.setHtmlText(helper.getView(R.id.knowledge_title), String.format(JoinRoomBody.decodeXorString(""), (item.order + 1), item.text), -1, false);
        }
        CommonUtils.setExamPriorityIcon(helper.getView(R.id.zhenti_frequency), item.origin_knowledge);
        AndRatingBar rateBar=helper.getView(R.id.rate_bar);
        // Learned items show the level that CommonUtils.getScoreLevel derives from their score.
        // Unlearned items set the bar to 0 so a recycled row does not keep an old rating.
        if (item.hasLearned()){
            rateBar.setRating(CommonUtils.getScoreLevel(item.score));
            helper.setGone(R.id.label_master,true);
            helper.setGone(R.id.label_unlearn,false);
        }else {
            rateBar.setRating(0);
            helper.setGone(R.id.label_unlearn,true);
            helper.setGone(R.id.label_master,false);
        }
    }

}
