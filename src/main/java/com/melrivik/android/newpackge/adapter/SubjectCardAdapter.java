/*
 * Binds SubjectModel items into subject cards in one of two display modes fixed at construction.
 * Both modes write the subject name and a category label built from the abbreviation, with the
 * second category added when it is present. Mode 2 hides the recommend label and shows a circular
 * progress of learned over total knowledge points. Mode 1 fills the summary, thumbnail, a partly
 * coloured progress text and a progress bar. It then shows either the publisher's avatar and
 * masked phone or the summary text.
 */
package com.melrivik.android.newpackge.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.Statistic;
import com.melrivik.android.newpackge.font.AppTypefaceCache;
import com.melrivik.android.newpackge.widget.CircleProgressView;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;

import java.util.List;

public class SubjectCardAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {

    /**
     * Only 2 and 1 are handled; any other value writes just the name and label and leaves the
     * mode-specific views as the layout or an earlier bind left them.
     */
    private final int mode;

    public SubjectCardAdapter(int layoutResId, List<SubjectModel> data, int mode) {
        super(layoutResId, data);
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectModel item) {
        String subjectLabel;
        // TextUtils.isEmpty treats null and "" alike, so a missing second category picks the
        // one-argument format with only the abbreviation; otherwise both values fill the
        // two-argument format.
        if (TextUtils.isEmpty(item.second_category)) {
            subjectLabel = App.getContext().getString(R.string.subject_label_not_has_second_category, item.category_abbreviation);
        } else {
            subjectLabel = App.getContext().getString(R.string.subject_label_has_second_category, item.category_abbreviation, item.second_category);
        }
        helper.setText(R.id.card_subject_name, item.subjectName);
        helper.setText(R.id.label_subject_category, subjectLabel);
        switch (mode) {
            case 2:
                // BaseViewHolder.setGone with false sets the recommend label to GONE in this mode.
                helper.setGone(R.id.label_recommend, false);
                CircleProgressView cpv = helper.getView(R.id.cpv);
                //绑定知识点总数和当前学习完的个数
                cpv.setMax(item.knowledgeNum);
                cpv.setProgress(item.learnedKnowledgeNum);
                break;
            case 1:
                //简介
                CommonUtils.setSummaryText(helper.getView(R.id.label_recommend), item);
                helper.setText(R.id.card_subject_summary, item.summary);
                ImageView imageView = helper.getView(R.id.card_thumbnail);
                ImageLoader.load(imageView, item.thumbnailUrl);
                //进度
                TextView progress = helper.getView(R.id.card_progress);
                String progressFormat = App.getContext().getString(R.string.subject_progress_format, item.learnedKnowledgeNum, item.knowledgeNum);
                // Only the text before the first match of the decoded marker is coloured. When the
                // marker is absent (-1) or at index 0, neither text nor typeface is written and
                // the view keeps its previous content.
                int index = progressFormat.indexOf(Statistic.decodeString(""));
                if (index > 0) {
                    SpannableString ss = new SpannableString(progressFormat);
                    // SPAN_INCLUSIVE_EXCLUSIVE covers characters 0 up to but not including index,
                    // so the marker itself keeps the default colour.
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.text_highlight_6)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    progress.setText(ss);
                    progress.setTypeface(AppTypefaceCache.getTypeface());
                }
                ProgressBar pb = helper.getView(R.id.card_learn_progress);
                //绑定知识点总数和当前学习完的个数
                pb.setMax(item.knowledgeNum);
                // Max is set first because ProgressBar clamps progress to its current max. For
                // example, with an old max of 5, setting progress 8 before max 20 would leave the
                // bar at 5.
                pb.setProgress(item.learnedKnowledgeNum);
                TextView textSummary = helper.getView(R.id.card_subject_summary);
                ConstraintLayout layoutSubjectPublisher = helper.getView(R.id.layout_subject_publisher);
                // A non-empty publisher phone replaces the summary with the publisher row;
                // otherwise the summary shows and the publisher row is hidden. Either way exactly
                // one of the two is visible.
                if (!TextUtils.isEmpty(item.subjectPublisherPhone)) {
                    ImageLoader.load(helper.getView(R.id.iv_publisher_avatar), item.subjectPublisherAvatar);
                    helper.setText(R.id.tv_publisher, item.getPublisherIncompletePhone());
                    textSummary.setVisibility(View.GONE);
                    layoutSubjectPublisher.setVisibility(View.VISIBLE);
                } else {
                    textSummary.setText(item.summary);
                    textSummary.setVisibility(View.VISIBLE);
                    layoutSubjectPublisher.setVisibility(View.GONE);
                }
                break;
        }

    }
}
