/*
 * Shows an expandable list in which YDLevel header rows expand or collapse to reveal subject rows.
 * Each subject row shows counts, a category label, a thumbnail and circular progress. Its tap
 * action depends on state: the current subject only shows a hint, and an owned subject is made
 * current before the activity finishes. An unowned subject is first saved through the study
 * repository behind a blocking HUD. Both of the last two paths require a network connection, and
 * the singleExpand flag makes opening one header collapse the others.
 */
package com.melrivik.android.newpackge.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.newpackge.entity.YDLevel;
import com.melrivik.android.newpackge.font.AppTypefaceCache;
import com.melrivik.android.newpackge.util.SubjectExporter;
import com.melrivik.android.newpackge.widget.CircleProgressView;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

public class SubjectExpandableAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private final Activity activity;
    /**
     * Off by default; when true, expanding a header first collapses every other expanded header.
     */
    private boolean singleExpand = false;
    /**
     * View-type values that each data item's getItemType must return; the constructor maps each
     * one to its layout.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SUBJECT = 1;

    public SubjectExpandableAdapter(List<MultiItemEntity> data, Activity activity) {
        super(data);
        addItemType(TYPE_HEADER, R.layout.item_expandable_head);

        addItemType(TYPE_SUBJECT, R.layout.item_subject_layout);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int viewType = helper.getItemViewType();
        switch (viewType) {
            case TYPE_HEADER: // head
            {
                // The cast relies on every TYPE_HEADER item being a YDLevel; any other class
                // throws ClassCastException here.
                final YDLevel lv0 = (YDLevel) item;
                helper.setText(R.id.category_name, lv0.categoryName)
                        .setImageResource(R.id.img_arroow, lv0.isExpanded() ? R.drawable.icon_arrow_down : R.drawable.icon_arrow_right);
                // The lambda keeps this holder, so the click reads the row's live adapter position
                // instead of the position it had at bind time.
                helper.itemView.setOnClickListener(v -> onHeaderClick(helper,lv0, v));
                break;
            }
            case TYPE_SUBJECT: // subject
            {
                CommonUtils.applyBottomMargin(helper.itemView) ;//底部间距
                helper.getView(R.id.classification_constrant).setVisibility(View.VISIBLE);
                helper.getView(R.id.card_subject_summary).setVisibility(View.GONE);
                helper.getView(R.id.card_progress_container).setVisibility(View.GONE);
                helper.getView(R.id.card_label).setVisibility(View.GONE);
                helper.getView(R.id.card_progress).setVisibility(View.GONE);
                helper.getView(R.id.card_more).setVisibility(View.GONE);


                // Same reliance as above: every TYPE_SUBJECT item must be a SubjectModel.
                SubjectModel content = (SubjectModel) item;
                //简介
                CommonUtils.setSummaryText(helper.getView(R.id.label_recommend), content);
                // The knowledge count is written for every row, while the question count and its
                // label appear only when questionNum is non-zero, negatives included.
                helper.setText(R.id.knowledge_num, String.valueOf(content.knowledgeNum));
                // 添加问题数量
                if(content.questionNum != 0){
                    helper.setText(R.id.practice_num, String.valueOf(content.questionNum));
                    helper.getView(R.id.practice_num).setVisibility(View.VISIBLE);
                    helper.getView(R.id.question).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.practice_num).setVisibility(View.GONE);
                    helper.getView(R.id.question).setVisibility(View.GONE);
                }
                helper.setTypeface(R.id.knowledge_num, AppTypefaceCache.getTypeface());
                helper.setTypeface(R.id.practice_num, AppTypefaceCache.getTypeface());


                String subjectLabel;
                // For example, an empty second category gives the one-argument label with just the
                // abbreviation, while a filled one uses the two-argument format.
                if (TextUtils.isEmpty(content.second_category)) {
                    subjectLabel = App.getContext().getString(R.string.subject_label_not_has_second_category, content.category_abbreviation);
                } else {
                    subjectLabel = App.getContext().getString(R.string.subject_label_has_second_category, content.category_abbreviation, content.second_category);
                }
                helper.setText(R.id.card_subject_name, content.subjectName);
                helper.setText(R.id.label_subject_category, subjectLabel);
                ImageView imageView = helper.getView(R.id.card_thumbnail);
                ImageLoader.load(imageView, content.thumbnailUrl);
                CircleProgressView cpv = helper.getView(R.id.cpv);
                //绑定知识点总数和当前学习完的个数
                cpv.setMax(content.knowledgeNum);
                cpv.setProgress(content.learnedKnowledgeNum);

                //  添加更多按钮
                ImageView  moreButton = helper.getView(R.id.card_more);
                moreButton.setOnClickListener(v -> showMoreMenu(moreButton, content, v));
                //获取当前科目
                SubjectModel currentModel = UserManager.getInstance().getCurrentSubject();
                // Matching is by subjectId, so another SubjectModel instance for the same subject
                // still counts as current; such a row is dimmed to 0.6 alpha and its tap only
                // shows a hint.
                if (currentModel != null && content.subjectId.equals(currentModel.subjectId)) {
                    helper.setAlpha(R.id.background, 0.6f);
                    helper.itemView.setOnClickListener(v -> showLearningHint(v));
                } else {
                    helper.setAlpha(R.id.background, 1f);
                    // Every branch sets both the alpha and the row's click listener, so a recycled
                    // row never keeps an earlier subject's action.
                    if (content.owned) {
                        helper.itemView.setOnClickListener(v -> enterOwnedSubject(content, v));
                    } else {
                        helper.itemView.setOnClickListener(v -> purchaseSubject(content, v));
                    }
                }
                break;
            }
        }
    }

    private void onHeaderClick(BaseViewHolder helper,YDLevel lv0, View view) {
        // The click is passed to the applog tracker before any handling.
        com.bytedance.applog.tracker.Tracker.onClick(view);
        int pos = helper.getAdapterPosition();
        if (lv0.isExpanded()) {
            collapse(pos);
        } else {
            // In single-expand mode the tapped item is captured before collapsing, because
            // collapsing removes child rows and shifts positions.
            if (singleExpand) {
                IExpandable item = (IExpandable) getData().get(pos);
                // getData().size() is reread on each pass because every collapse shrinks the list.
                for (int i = getHeaderLayoutCount(); i < getData().size(); i++) {
                    if (((IExpandable) getData().get(i)).isExpanded()) {
                        collapse(i);
                    }
                }
                // The header's new index is looked up after the collapses and offset by the
                // header-view count to give an adapter position.
                expand(getData().indexOf(item) + getHeaderLayoutCount());
            } else {
                expand(pos);
            }
        }
    }

    /**
     * 显示更多菜单
     */
    private static void showMoreMenu(ImageView anchorView, SubjectModel item, View view) {
        com.bytedance.applog.tracker.Tracker.onClick(view);
        // The "more" tap exports the subject through SubjectExporter with the anchor view's
        // context; no menu is built here.
        SubjectExporter.exportSubject(anchorView.getContext(), item);
    }

    private void showLearningHint(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        ToastUtils.showToast(activity.getString(R.string.the_subject_is_learning));
    }

    /**
     * For an owned subject: with a network connection it becomes current and the activity closes;
     * without one, only the error string is shown.
     */
    private void enterOwnedSubject(SubjectModel item, View view) {
        com.bytedance.applog.tracker.Tracker.onClick(view);
        if (CommonUtils.isNetworkAvailable(activity)) {
            finishSubjectAcquire(item);
        } else {
            ToastUtils.showToast(activity.getString(R.string.network_or_other_error));
        }
    }

    /**
     * For an unowned subject: the save request is sent only with a network connection; otherwise
     * only the error string is shown.
     */
    private void purchaseSubject(SubjectModel item, View view) {
        com.bytedance.applog.tracker.Tracker.onClick(view);
        if (CommonUtils.isNetworkAvailable(activity)) {
            acquireSubject(item);
        } else {
            ToastUtils.showToast(activity.getString(R.string.network_or_other_error));
        }

    }
    
    //判断是否 单项展开
    public boolean getSingleExpand() {
        return singleExpand;
    }
    //设置单个节点展开
    public void setSingleExpand(boolean singleExpand) {
        this.singleExpand = singleExpand;
    }

    private void acquireSubject(
                                SubjectModel model
    ) {
        // Nothing happens for a model already marked owned, or when there is no activity to host
        // the HUD.
        if (!model.owned) {
            if (activity != null) {
                // The non-cancellable HUD blocks input until the callback dismisses it, which
                // happens on both success and failure.
                KProgressHUD hud = KProgressHUD.create(activity).setCancellable(false).show();
                ManagerRegistry.getStudyRepository().saveSubject(model, (acquired, error) -> {
                    // Success needs acquired true and a null error. The model is marked owned and
                    // made current before RESULT_OK is set and the activity finishes, so the
                    // caller sees the new subject. Any failure goes to handleRequestError and
                    // leaves the screen open.
                    if (acquired && error == null) {
                        model.owned = true;
                        UserManager.getInstance().setCurrentSubject(model);
                        ManagerRegistry.getStudyRepository().checkSubject(model.subjectId, null);
                        hud.dismiss();
                        ToastUtils.showToastRes(R.string.subject_add_owned_success);
                        //刷新widget
                        WidgetPinHelper.requestPinWidget(false);
                        activity.setResult(Activity.RESULT_OK);
                        CommonUtils.finishSafely(activity);
                    } else {
                        CommonUtils.handleRequestError(error);
                        hud.dismiss();
                    }
                });
            }

        }
    }

    private void finishSubjectAcquire(SubjectModel model) {
        // Follows the successful-save steps without the HUD or result code, and also marks the
        // subject recent; checkSubject gets a null callback, so its outcome is not awaited.
        ManagerRegistry.getStudyRepository().checkSubject(model.subjectId, null);
        //刷新widget
        WidgetPinHelper.requestPinWidget(false);
        UserDataStore.getInstance().markSubjectRecent(model.subjectId);
        UserManager.getInstance().setCurrentSubject(model);
        CommonUtils.finishSafely(activity);
    }
}
