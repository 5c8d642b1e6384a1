/*
 * Binds each string as it is into its row's text view; the adapter keeps no state and applies no
 * styling or selection.
 */
package com.melrivik.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;

import java.util.List;

public class TextListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public TextListAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String text) {
        holder.setText(R.id.text, text);
    }
}
