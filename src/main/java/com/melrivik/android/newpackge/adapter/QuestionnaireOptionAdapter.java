/*
 * Draws each questionnaire option as a button whose background and text colour reflect its
 * selected flag. The flag itself is changed by the owning page adapter and shown here only when
 * the list is rebound.
 */
package com.melrivik.android.newpackge.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.newpackge.entity.QuestionnaireOption;

import java.util.List;

public class QuestionnaireOptionAdapter extends BaseQuickAdapter<QuestionnaireOption, BaseViewHolder> {

    public QuestionnaireOptionAdapter(int layoutResId, List<QuestionnaireOption> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionnaireOption item) {
        helper.setText(R.id.btn, item.text);
        // Each branch sets background and colour together, so a recycled button never shows one
        // state's background with the other's colour.
        if (item.selected) {
            helper.setBackgroundRes(R.id.btn, R.drawable.bg_shape_wathet_r16);
            helper.setTextColor(R.id.btn, mContext.getResources().getColor(R.color.turquoise));
        } else {
            helper.setBackgroundRes(R.id.btn, R.drawable.bg_shape_grey_r16);
            helper.setTextColor(R.id.btn, mContext.getResources().getColor(R.color.text_label_normal));
        }
    }

}
