/*
 * Binds each SubjectModel to one card in the subject carousel. The card's position goes to
 * CommonUtils.layoutCarouselItem, the text views get the subject's name, category, description and
 * counts, and the thumbnail is loaded from its URL. Two labels open bubble tips on click through
 * BubbleTipHelper. Each tip is 156dp wide and anchored by an offset computed from that width.
 */
package com.melrivik.android.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.widget.bubble.BubbleTipHelper;

import java.util.List;

public class AddSubjectCardAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {
    public AddSubjectCardAdapter(int layoutResId, List<SubjectModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SubjectModel subjectModel) {
        // Passes the card's position along with the last index, getItemCount() - 1; for three
        // cards that last index is 2.
        CommonUtils.layoutCarouselItem(baseViewHolder.itemView, baseViewHolder.getAdapterPosition(), getItemCount() - 1);
        baseViewHolder.setText(R.id.card_subject_category, subjectModel.subjectName);
        baseViewHolder.getView(R.id.card_subject_category).setOnClickListener(view -> showCategoryTip(subjectModel, view));
        // With no second category only the category is shown; otherwise the two are joined with
        // the separator from CreateRoomBody.decodeXorString.
        baseViewHolder.setText(R.id.card_subject_name, TextUtils.isEmpty(subjectModel.second_category) ? subjectModel.category : subjectModel.category + CreateRoomBody.decodeXorString("") + subjectModel.second_category);
        baseViewHolder.setText(R.id.card_subject_summary, subjectModel.desc);
        // The counts go through String.valueOf because setText with a bare int would be taken as a
        // string resource ID.
        baseViewHolder.setText(R.id.card_knowledge_num, String.valueOf(subjectModel.knowledgeNum));
        baseViewHolder.setText(R.id.card_learn_day, String.valueOf(subjectModel.planLearnDays));
        ImageLoader.load(baseViewHolder.getView(R.id.card_thumbnail), subjectModel.thumbnailUrl);
        baseViewHolder.getView(R.id.card_learn_day_desc).setOnClickListener(view -> showLearnDayTip(view));
    }

    private static void showCategoryTip(SubjectModel subjectModel, View view) {
        Tracker.onClick(view);
        // The offset is half the tip's width; on a 3x screen 156dp is 468px, which gives an offset
        // of 234.
        int tipWidth = CommonUtils.dpToPx(App.getContext(), 156.0f);
        BubbleTipHelper.showTip(view, subjectModel.subjectName, Gravity.TOP, tipWidth, tipWidth / 2);
    }

    private static void showLearnDayTip(View view) {
        Tracker.onClick(view);
        int tipWidth = CommonUtils.dpToPx(App.getContext(), 156.0f);
        // The offset is half the tip plus half the label, less half of 12dp; on a 3x screen with a
        // 120px label that is 234 + 60 - 18 = 276.
        BubbleTipHelper.showTip(view, App.getContext().getString(R.string.subject_learn_day_introduce), Gravity.BOTTOM, tipWidth, ((tipWidth / 2) + (view.getMeasuredWidth() / 2)) - (CommonUtils.dpToPx(App.getContext(), 12.0f) / 2));
    }
}
