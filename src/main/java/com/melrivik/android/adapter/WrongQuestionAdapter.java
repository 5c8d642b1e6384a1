/*
 * Lists questions with an exam label for exam questions, a wrong badge when the question id is in
 * the given set, a formatted type label, and HTML text passed through removeRepeatedMatches.
 */
package com.melrivik.android.adapter;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.utils.CommonUtils;

import java.util.HashSet;
import java.util.List;

public class WrongQuestionAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {

    /**
     * The constructor replaces this empty set with its argument. The caller's set is held by
     * reference, so later changes to it show on the next bind.
     */
    HashSet<String> wrongIds = new HashSet<>();

    public WrongQuestionAdapter(int layoutResId, List<Question> data, HashSet<String> ids) {
        super(layoutResId, data);
        wrongIds = ids;
    }

    @Override
    protected void convert(BaseViewHolder helper, Question item) {
        if (item.isZhenTi()) {
            helper.setText(R.id.label_zhenti, String.format(OneLoginViewConfig.decodeString(""), item.label));
            helper.setGone(R.id.label_zhenti, true);
        } else {
            helper.setGone(R.id.label_zhenti, false);
        }
        // Both states are set explicitly so a recycled row drops a badge it showed before.
        if (wrongIds.contains(item._id)) {
            helper.setGone(R.id.label_wrong, true);
        } else {
            helper.setGone(R.id.label_wrong, false);
        }
        helper.setText(R.id.label_question_type, String.format(JoinRoomBody.decodeXorString(""), item.formatTypeText()));
        helper.setText(R.id.question_text, Html.fromHtml(CommonUtils.removeRepeatedMatches(item.text)));
    }
}
