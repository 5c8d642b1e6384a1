/*
 * Fills each menu row's text and icon from the resource ids held in its model item.
 */
package com.melrivik.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.model.PopMenuModel;

import java.util.List;

public class PopMenuAdapter extends BaseQuickAdapter<PopMenuModel, BaseViewHolder> {
    public PopMenuAdapter(int layoutResId, List<PopMenuModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PopMenuModel item) {
        // Both values are resource ids rather than literal text or drawables, so the model must
        // hold ids that exist.
        holder.setText(R.id.menu_text, item.textResId);
        holder.setImageResource(R.id.menu_icon, item.menuResId);
    }
}
