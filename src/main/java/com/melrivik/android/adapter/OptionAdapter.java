/*
 * List adapter for answer options that keeps the chosen positions in a set and restyles each row
 * from it. toggleSelection updates the set by mode and then rebinds every row. In mode 1 it keeps
 * at most one choice, in mode 2 it toggles each position on its own, and in any other mode it
 * leaves the set alone. getSelectedLetters turns the chosen positions into letters counted from
 * 'A'.
 */
package com.melrivik.android.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.api.LoginBody;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class OptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Defaults to 0, a mode in which toggleSelection changes nothing.
     */
    private int selectionMode;
    private HashSet<Integer> selectedPositions = new HashSet<>();

    public OptionAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder baseViewHolder, String option) {
        baseViewHolder.setText(R.id.item_text, option);
        TextView textView = baseViewHolder.getView(R.id.item_text);
        textView.setText(option);
        // The check uses the holder's adapter position, so a selection belongs to a list index,
        // not to the option text.
        if (this.selectedPositions.contains(baseViewHolder.getAdapterPosition())) {
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight_6));
            textView.setBackgroundResource(R.drawable.bg_shape_option_select_background);
        } else {
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_label_normal_third));
            textView.setBackgroundResource(R.drawable.bg_shape_option_default_background);
        }
        // Mode 1 passes false to setGone and every other mode passes true. Only the second branch
        // switches the icon between its checked and default images.
        if (this.selectionMode == 1) {
            baseViewHolder.setGone(R.id.multi_icon, false);
        } else {
            baseViewHolder.setGone(R.id.multi_icon, true);
            if (this.selectedPositions.contains(baseViewHolder.getAdapterPosition())) {
                baseViewHolder.setImageResource(R.id.multi_icon, R.drawable.icon_checked);
            } else {
                baseViewHolder.setImageResource(R.id.multi_icon, R.drawable.icon_check_default);
            }
        }
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    public void toggleSelection(int position) {
        if (this.selectionMode == 2) {
            if (this.selectedPositions.contains(position)) {
                // The int is boxed to Integer, so this removes the element rather than an index.
                this.selectedPositions.remove(position);
            } else {
                this.selectedPositions.add(position);
            }
        } else if (this.selectionMode == 1) {
            // In mode 1, selecting 2 while {0} is held gives {2}, and selecting 2 again gives {}.
            if (this.selectedPositions.isEmpty()) {
                this.selectedPositions.add(position);
            } else if (this.selectedPositions.contains(position)) {
                this.selectedPositions.clear();
            } else {
                this.selectedPositions.clear();
                this.selectedPositions.add(position);
            }
        }
        // Every row is rebound because one change can restyle two rows: the old choice and the new
        // one.
        notifyDataSetChanged();
    }

    public String getSelectedLetters() {
        if (this.selectedPositions.isEmpty()) {
            // No selection returns an empty string, not null.
            return "";
        }
        // Letters come out in the set's iteration order, which HashSet does not define.
        ArrayList letters = new ArrayList(this.selectedPositions.size());
        Iterator<Integer> it = this.selectedPositions.iterator();
        while (it.hasNext()) {
            // Position 0 maps to 'A', 1 to 'B', and so on
            letters.add(String.valueOf((char) (it.next() + 'A')));
        }
        // The letters are joined with a separator returned by LoginBody.decodeXorString.
        return TextUtils.join(LoginBody.decodeXorString(""), letters);
    }

    public int getSelectedCount() {
        return this.selectedPositions.size();
    }
}
