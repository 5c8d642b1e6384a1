/*
 * Lists subjects by name and gives the row whose id matches the user's current subject the
 * selected background, while all other rows get the default one.
 */
package com.melrivik.android.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;

import java.util.List;

public class SubjectAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {
    public SubjectAdapter(int layoutResId, List<SubjectModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, SubjectModel item) {
        LinearLayout container = holder.getView(R.id.container);

        SubjectModel selectedSubject = UserManager.getInstance().getCurrentSubject();
        // With no current subject, every row gets the default background. Ids are compared with
        // equals, so a different model instance with the same id is still shown as selected.
        if (selectedSubject != null && selectedSubject.subjectId.equals(item.subjectId)) {
            container.setBackgroundResource(R.drawable.bg_shape_dialog_item_select_background);
        } else {
            container.setBackgroundResource(R.drawable.bg_shape_dialog_item_default_background);
        }

        holder.setText(R.id.subject_text, item.subjectName);
    }
}
