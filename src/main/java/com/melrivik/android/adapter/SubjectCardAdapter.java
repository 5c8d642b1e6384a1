/*
 * Binds subject cards in a carousel: name, category label, thumbnail, learning progress, publisher
 * or summary, and four test badges, three for period tests and one for the final test. A more menu
 * on each card opens feedback, exports the subject to a shareable file, or, after confirmation,
 * resets progress, clears the local counters and rebinds the card. Score values drive both the
 * badge icon and the click behavior. A score of -1 shows a lock icon with no action. A score of -2
 * shows an unlock icon that starts a test match directly. Scores of 0 or more show a grade icon
 * that asks for confirmation before starting a retest match.
 */
package com.melrivik.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.FileShareUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.RoomUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.widget.PopMenu;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.List;

public class SubjectCardAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {

    public SubjectCardAdapter(int layoutResId, List<SubjectModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectModel item) {
        CommonUtils.layoutCarouselItem(helper.itemView, helper.getAdapterPosition(), getItemCount() - 1);
        helper.setText(R.id.card_subject_name, item.subjectName);
        helper.setText(R.id.card_subject_summary, item.summary);
        // Picks one of two string resources: without a second category only the abbreviation is
        // formatted in; with one, both values are.
        helper.setText(R.id.label_subject_category,
                TextUtils.isEmpty(item.second_category) ?
                        App.getContext().getString(R.string.subject_label_not_has_second_category, item.category_abbreviation) :
                        App.getContext().getString(R.string.subject_label_has_second_category, item.category_abbreviation, item.second_category));
        ImageView image = helper.getView(R.id.card_thumbnail);
        ImageLoader.load(image, item.thumbnailUrl);
        TextView progressView = helper.getView(R.id.card_progress);
        String progressFormat = App.getContext().getString(R.string.subject_progress_format, item.learnedKnowledgeNum, item.knowledgeNum);
        // Finds the first occurrence of a decoded separator and colors every character before it;
        // for example, a separator at index 2 highlights characters 0 and 1.
        int slashIndex = progressFormat.indexOf(ScoreResultFinal.xorDecode(""));
        // When the separator is missing or at index 0, the progress view is not given any text
        // here, so it keeps whatever it showed before.
        if (slashIndex > 0) {
            SpannableString spannableString = new SpannableString(progressFormat);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.text_highlight_6));
            spannableString.setSpan(span, 0, slashIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            progressView.setText(spannableString);
        }
        ProgressBar progressBar = helper.getView(R.id.card_learn_progress);
        // Sets the max before the progress so the learned count is not clamped against an old max
        // left on a recycled view.
        progressBar.setMax(item.knowledgeNum);
        progressBar.setProgress(item.learnedKnowledgeNum);
        ImageView moreIcon = helper.getView(R.id.card_more);
        moreIcon.setOnClickListener((View v) -> showMoreMenu(moreIcon, item, helper, v));
        TextView summary = helper.getView(R.id.card_subject_summary);
        RelativeLayout publisherLayout = helper.getView(R.id.layout_subject_publisher);
        // A publisher phone switches the card to publisher mode, with the avatar and the masked
        // phone from getPublisherIncompletePhone shown and the summary hidden. Without a phone the
        // summary is shown instead. Both branches set both visibilities because views are
        // recycled.
        if (!TextUtils.isEmpty(item.subjectPublisherPhone)) {
            ImageLoader.load(helper.getView(R.id.iv_publisher_avatar), item.subjectPublisherAvatar);
            helper.setText(R.id.tv_publisher, item.getPublisherIncompletePhone());
            summary.setVisibility(View.GONE);
            publisherLayout.setVisibility(View.VISIBLE);
        } else {
            summary.setText(item.summary);
            summary.setVisibility(View.VISIBLE);
            publisherLayout.setVisibility(View.GONE);
        }
        // The three period tests use the normal icon set and the final test uses the red set;
        // periods 1 to 4 are passed on to the match request.
        bindPeriodScore(helper, R.id.card_test_1, item.periodScore1, true, 1, item.subjectName);
        bindPeriodScore(helper, R.id.card_test_2, item.periodScore2, true, 2, item.subjectName);
        bindPeriodScore(helper, R.id.card_test_3, item.periodScore3, true, 3, item.subjectName);
        bindPeriodScore(helper, R.id.card_test_final, item.finalScore, false, 4, item.subjectName);
    }

    private void showMoreMenu(final ImageView moreIcon, SubjectModel item, BaseViewHolder helper, View v) {
        Tracker.onClick(v);
        // Shows the popup as a drop-down moved up by the value dpToPx returns for a quarter of the
        // icon's measured height.
        PopMenu.newInstance().buildMenuItems().setCallback(index -> onMoreMenuAction(moreIcon, item, helper, index)).showAsDropDownAt(v, -1 * CommonUtils.dpToPx(v.getContext(), v.getMeasuredHeight() / 4.0F));
    }

    private void onMoreMenuAction(ImageView moreIcon, SubjectModel item, BaseViewHolder helper, int index) {
        // Index 0 opens feedback, 1 exports the subject and 2 asks to reset progress; any other
        // index does nothing.
        switch (index) {
            case 0:
                H5Activity.openFeedback(moreIcon.getContext());
                break;
            case 1:
                exportSubject(moreIcon.getContext(), item);
                break;
            case 2:
                // Casts the icon's context to FragmentActivity, so the card must be inflated with
                // that kind of activity's context.
                CommonUtils.showConfirmDialog((FragmentActivity) moreIcon.getContext(), R.string.subject_renew_confirm_title, R.string.subject_renew_confirm_desc, v -> onRenewClick(item, helper, v));
                break;
            default:
                break;
        }
    }

    private void onRenewClick(SubjectModel item, BaseViewHolder helper, View v) {
        Tracker.onClick(v);
        ManagerRegistry.getStudyRepository().resetSubjectProgress(item.subjectId, (result, ex) -> onRenewResult(item, helper, result, ex));
    }

    private void onRenewResult(SubjectModel item, BaseViewHolder helper, Boolean result, Exception ex) {
        // On success the local model mirrors the reset: the learned count becomes 0 and all four
        // scores become -1, which renders as lock badges, and then the card is rebound.
        if (result && ex == null) {
            item.learnedKnowledgeNum = 0;
            item.periodScore1 = -1.0;
            item.periodScore2 = -1.0;
            item.periodScore3 = -1.0;
            item.finalScore = -1.0;
            notifyItemChanged(helper.getAdapterPosition());
        } else {
            // Every other outcome, including a false result with no exception, goes to the shared
            // request-error handler.
            CommonUtils.handleRequestError(ex);
        }
    }

    /**
     * The score picks both the icon and the text. The listener is set in every branch so recycled
     * views never keep an old action. Negative scores other than -2, including -1, end with no
     * listener.
     */
    private void bindPeriodScore(BaseViewHolder helper, int resId, double score, boolean isCommonTest, int period, String subjectName) {
        TextView view = helper.getView(resId);
        if (isCommonTest) {
            setResultIcon(view, score);
        } else {
            setResultIconRed(view, score);
        }

        if (score >= 0) {
            view.setOnClickListener(v -> onPeriodTestClick(period, subjectName, v));
        } else if (score == -2) {
            view.setOnClickListener(v -> onLockedTestClick(view, period, subjectName, v));
        } else {
            view.setOnClickListener(null);
        }
    }

    private void onPeriodTestClick(int period, String subjectName, View v) {
        Tracker.onClick(v);
        showRetestDialog(v, period, subjectName);
    }

    private void onLockedTestClick(TextView view, int period, String subjectName, View v) {
        Tracker.onClick(v);
        Activity activity = CommonUtils.findActivity(view);
        startRetest(activity, period, subjectName);
    }

    /**
     * Returns without a dialog when the view is not hosted by a FragmentActivity, because the
     * confirm dialog needs one.
     */
    private void showRetestDialog(View view, int period, String subjectName) {
        Activity activity = CommonUtils.findActivity(view);
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        CommonUtils.showConfirmDialog(fragmentActivity, R.string.subject_dialog_retest_title,
                R.string.subject_dialog_retest_message, v -> onRetestConfirm(fragmentActivity,
                        period, subjectName, v));
    }

    private void onRetestConfirm(FragmentActivity activity, int period,
                                 String subjectName, View v) {
        Tracker.onClick(v);
        startRetest(activity, period, subjectName);
    }

    /**
     * Requests a match through RoomUtils with the fixed value 7 and the period, and opens the chat
     * screen when a match is returned.
     */
    private void startRetest(Activity activity, int period, String subjectName) {
        RoomUtils.startMatch(activity, 7, period,
                (match, ex) -> openChatRoom(activity, match, ex));
    }

    private static void openChatRoom(Activity activity, OnlineMatch match, Exception ex) {
        // Only a non-null match opens the chat screen; the exception argument is not consulted.
        if (match == null) return;
        ChatActivity.start(activity, match);
    }

    private void exportSubject(Context context, SubjectModel item) {
        // A non-cancellable progress HUD with a 100 ms grace time covers the export, and
        // onExportFinished dismisses it on both success and failure.
        KProgressHUD progress = KProgressHUD.create(context).setCancellable(false).setGraceTime(100).show();
        ManagerRegistry.getStudyRepository().exportSubject(item, (file, ex) -> onExportFinished(progress, item, context, file, ex));
    }

    private static void onExportFinished(KProgressHUD progress, SubjectModel item,
                                         Context context, File file, Exception ex) {
        progress.dismiss();
        // A returned file counts as success whatever ex holds: an event carrying the subject id is
        // sent and a share intent for the file is started.
        if (file != null) {
            EventReporter.sendTextEcho(item.subjectId);
            context.startActivity(FileShareUtils.createFileIntent(file));
        } else {
            ToastUtils.showToastRes(R.string.export_subject_failed);
        }
    }

    /**
     * Maps the score to an icon: -1 gives lock, -2 gives unlock, then below 0.6 gives d, below
     * 0.75 gives c, below 0.9 gives b, and anything else gives a. For example, 0.8 gives b; other
     * negative values fall into d.
     */
    private void setResultIcon(TextView view, double score) {
        setResultDrawable(view, score == -1.0 ?
                R.drawable.icon_test_result_lock :
                (score == -2.0 ?
                        R.drawable.icon_test_result_unlock :
                        (score < 0.6 ? R.drawable.icon_test_result_d :
                                (score < 0.75 ? R.drawable.icon_test_result_c :
                                        (score < 0.9 ? R.drawable.icon_test_result_b :
                                                R.drawable.icon_test_result_a)))), score);
    }

    /**
     * Uses the same thresholds as setResultIcon but picks the red grade icons, which are used for
     * the final test.
     */
    private void setResultIconRed(TextView view, double score) {
        setResultDrawable(view, score == -1.0 ?
                R.drawable.icon_test_result_lock :
                (score == -2.0 ?
                        R.drawable.icon_test_result_unlock :
                        (score < 0.6 ? R.drawable.icon_test_result_d_red :
                                (score < 0.75 ? R.drawable.icon_test_result_c_red :
                                        (score < 0.9 ? R.drawable.icon_test_result_b_red :
                                                R.drawable.icon_test_result_a_red)))), score);
    }

    private void setResultDrawable(TextView view, int img, double score) {
        Context context = view.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, img);
        // A missing drawable leaves the view unchanged, including its text.
        if (drawable == null) {
            return;
        }

        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is used and
        // the icon is placed above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, drawable, null, null);
        // Negative scores show only the icon; scores of 0 or more also show the re-examine label.
        if (score < 0) {
            view.setText("");
        } else {
            view.setText(R.string.subject_reexamine);
        }
    }
}
