/*
 * Lists questions with a 1-based number and their HTML text. It colors the row whose adapter
 * position equals selectedPosition with the highlight color and all other rows with the normal
 * color.
 */
package com.melrivik.android.adapter;

import android.text.Html;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.audio.WavMerger;

import java.util.List;

public class SelectableQuestionAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {

    /**
     * Defaults to 0, so the first row is highlighted until another position is set.
     */
    private int selectedPosition;

    public SelectableQuestionAdapter(int layoutResId, List<Question> data) {
        super(layoutResId, data);
    }

    /**
     * Only stores the value; callers must notify the adapter so that rows already bound are
     * recolored.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, Question item) {
        helper.setText(R.id.num, String.format(WavMerger.xorDecode(""), (helper.getAdapterPosition() + 1)));
        helper.setText(R.id.content, Html.fromHtml(CommonUtils.removeRepeatedMatches(item.text)));
        // Both branches set a color because rows are recycled; otherwise a row that was
        // highlighted once would keep the highlight.
        if(selectedPosition==helper.getAdapterPosition())
        {
            helper.setTextColor(R.id.content, ContextCompat.getColor(App.getContext(), R.color.text_highlight_6));
        }
        else
        {
            helper.setTextColor(R.id.content, ContextCompat.getColor(App.getContext(), R.color.text_label_normal));
        }
    }
}
