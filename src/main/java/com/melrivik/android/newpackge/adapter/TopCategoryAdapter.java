/*
 * Renders top-level category chips whose background and text colour reflect each item's selected
 * flag. Colours are resolved through the context passed at construction.
 */
package com.melrivik.android.newpackge.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.newpackge.entity.TopCategory;

import java.util.List;

public class TopCategoryAdapter extends BaseQuickAdapter<TopCategory, BaseViewHolder> {

    private Context context;

    public TopCategoryAdapter(int layoutResId,  List<TopCategory> data,Context context) {
        super(layoutResId,  data);
        this.context = context;
    }

    @Override
    protected void convert( BaseViewHolder helper, TopCategory item) {
        helper.setText(R.id.tv_top_category_name, item.name);
        // Each branch writes background and colour together; leaving either out would let a
        // recycled chip mix selected and unselected styling.
        if(item.selected){
            helper.setBackgroundRes(R.id.tv_top_category_name, R.drawable.bg_shape_light_yellow_r16);
            helper.setTextColor(R.id.tv_top_category_name, ContextCompat.getColor(context, R.color.white));
        }else {
            helper.setBackgroundRes(R.id.tv_top_category_name, R.drawable.bg_shape_light_grey_r16);
            helper.setTextColor(R.id.tv_top_category_name, ContextCompat.getColor(context, R.color.text_label_normal));
        }
    }
}
