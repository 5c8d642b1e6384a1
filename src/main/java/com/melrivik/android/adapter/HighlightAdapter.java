/*
 * Binds a list of strings to rows whose text view is styled as highlighted or plain, depending on
 * whether the row's adapter position matches one stored position. Callers change that position
 * through setHighlightPosition, which redraws every row so the old row loses the highlight and the
 * new one gains it. The position starts at 0, so the first row is highlighted before any call.
 */
package com.melrivik.android.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;

import java.util.List;

public class HighlightAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * 高亮的位置
     */
    private int highlightPosition = 0;

    public HighlightAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        TextView textView = holder.getView(R.id.member_text);

        textView.setText(item);

        // The check uses the holder's live adapter position, not the item, so equal strings on
        // different rows are styled independently.
        if (highlightPosition == holder.getAdapterPosition()) {
            textView.setBackgroundResource(R.drawable.bg_shape_stroke_yellow);
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight_3));
            textView.setAlpha(1.0f);
        } else {
            textView.setBackgroundResource(R.drawable.bg_shape_stroke_black);
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_label_normal));
            textView.setAlpha(0.7f);
        }
    }

    /**
     * 设置高亮的位置，并刷新视图
     *
     * @param position 要高亮的位置
     */
    public void setHighlightPosition(int position) {
        highlightPosition = position;

        // 刷新视图
        notifyDataSetChanged();
    }

    /**
     * 获取高亮的位置
     *
     * @return 高亮的位置
     */
    public int getHighlightPosition() {
        return highlightPosition;
    }
}
