/*
 * Binds question review rows with the HTML question text, a label that is visible only for exam
 * questions, and the type text of the original question.
 */
package com.melrivik.android.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.model.api.FileUploadReportResponse;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

public class ReviewQuestionAdapter extends BaseQuickAdapter<ReviewModel, BaseViewHolder> {

    public ReviewQuestionAdapter(int layoutResId, List<ReviewModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewModel item) {
        CommonUtils.setHtmlText(helper.getView(R.id.question_title), item.text, -1, false);
        if(TextUtils.isEmpty(item.label))
        {
            helper.setText(R.id.label,"");
        }else
        {
            helper.setText(R.id.label,item.label);
        }
        // Exam questions get the label rewritten through a decoded format string and made visible;
        // for any other question the label view is hidden.
        if(item.isZhenTi())
        {
            helper.setText(R.id.label, String.format(FileUploadReportResponse.decodeXorString(""), item.label));
            helper.setGone(R.id.label, true);
        }
        else
        {
            helper.setGone(R.id.label, false);
        }
        // The type text comes from origin_question, not from the review item, so that field must
        // be non-null here.
        helper.setText(R.id.question_type, String.format(SceneTimeLeft.xorDecode(""), item.origin_question.formatTypeText()));
    }
}
