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
    private int selectionMode;
    private HashSet<Integer> selectedPositions = new HashSet<>();

    public OptionAdapter(int i, List<String> list) {
        super(i, list);
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder baseViewHolder, String str) {
        baseViewHolder.setText(R.id.item_text, str);
        TextView textView = (TextView) baseViewHolder.getView(R.id.item_text);
        textView.setText(str);
        if (this.selectedPositions.contains(Integer.valueOf(baseViewHolder.getAdapterPosition()))) {
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight_6));
            textView.setBackgroundResource(R.drawable.bg_shape_option_select_background);
        } else {
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_label_normal_third));
            textView.setBackgroundResource(R.drawable.bg_shape_option_default_background);
        }
        int i = this.selectionMode;
        if (i == 1) {
            baseViewHolder.setGone(R.id.multi_icon, false);
        } else {
            baseViewHolder.setGone(R.id.multi_icon, true);
            if (this.selectedPositions.contains(Integer.valueOf(baseViewHolder.getAdapterPosition()))) {
                baseViewHolder.setImageResource(R.id.multi_icon, R.drawable.icon_checked);
            } else {
                baseViewHolder.setImageResource(R.id.multi_icon, R.drawable.icon_check_default);
            }
        }
    }

    public void setSelectionMode(int i) {
        this.selectionMode = i;
    }

    public void toggleSelection(int i) {
        int i2 = this.selectionMode;
        if (i2 == 2) {
            if (this.selectedPositions.contains(Integer.valueOf(i))) {
                this.selectedPositions.remove(Integer.valueOf(i));
            } else {
                this.selectedPositions.add(Integer.valueOf(i));
            }
        } else if (i2 == 1) {
            if (this.selectedPositions.isEmpty()) {
                this.selectedPositions.add(Integer.valueOf(i));
            } else if (this.selectedPositions.contains(Integer.valueOf(i))) {
                this.selectedPositions.clear();
            } else {
                this.selectedPositions.clear();
                this.selectedPositions.add(Integer.valueOf(i));
            }
        }
        notifyDataSetChanged();
    }

    public String getSelectedLetters() {
        if (this.selectedPositions.isEmpty()) {
            return "";
        }
        ArrayList arrayList = new ArrayList(this.selectedPositions.size());
        Iterator<Integer> it2 = this.selectedPositions.iterator();
        while (it2.hasNext()) {
            // Position 0 maps to 'A', 1 to 'B', and so on
            arrayList.add(String.valueOf((char) (it2.next().intValue() + 65)));
        }
        return TextUtils.join(LoginBody.decodeXorString(""), arrayList);
    }

    public int getSelectedCount() {
        return this.selectedPositions.size();
    }
}
