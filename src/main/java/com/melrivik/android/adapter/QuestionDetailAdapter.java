/*
 * Renders question cards with a card counter, a type label, an HTML body, an optional note, an
 * optional exam label and a wrong-answer badge, plus a reference answer that slides in and out.
 * Wrong marks come from the set passed to setWrongIds or from setMarkAllWrong, and both affect
 * only rows bound afterwards. convert hides the reference panel each time it binds a row.
 * toggleReference animates the panel and uses its view tag as a busy flag. It hands the end of a
 * collapse to ReferenceCollapseListener, which hides the panel, calls updateReferenceLabel and
 * clears the tag.
 */
package com.melrivik.android.adapter;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.learn.LearnedKnowledgeResult;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.StudyTimer;

import java.util.HashSet;
import java.util.List;

public class QuestionDetailAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {

    /**
     * When true, every row shows the wrong label whatever wrongIds holds.
     */
    private boolean markAllWrong = false;

    /**
     * Holds the ids compared against Question._id in convert; it is final, so it is only refilled,
     * never replaced.
     */
    private final HashSet<String> wrongIds = new HashSet<>();

    /**
     * Content width is the screen width minus 84 dp. It is computed once in the constructor, so a
     * later change in screen width is not picked up.
     */
    private final int contentWidth;

    private View.OnClickListener noteClickListener;

    public QuestionDetailAdapter(int layoutResId, List<Question> data) {
        super(layoutResId, data);
        contentWidth = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(App.getContext(), 84);
    }

    /**
     * Replaces the contents with the given ids; null leaves the set empty, so no row is marked
     * unless markAllWrong is on.
     */
    public void setWrongIds(HashSet<String> ids) {
        wrongIds.clear();
        if (ids == null) {
            return;
        }

        wrongIds.addAll(ids);
    }

    public void setNoteClickListener(View.OnClickListener noteClickListener) {
        this.noteClickListener = noteClickListener;
    }

    public void setMarkAllWrong(boolean markAllWrong) {
        this.markAllWrong = markAllWrong;
    }

    @Override
    protected void convert(BaseViewHolder helper, Question item) {
        // Shows the 1-based position and the total through a decoded format string; for example,
        // the third of ten rows passes 3 and 10.
        helper.setText(R.id.card_num, String.format(LearnedKnowledgeResult.decodeString(""), helper.getAdapterPosition() + 1, getItemCount()));
        helper.setText(R.id.question_type, String.format(StudyTimer.unscramble(""), item.formatTypeText()));
        CommonUtils.setHtmlText(helper.getView(R.id.content), item.getCompatText(), contentWidth, true);
        if (item.origin_note == null || TextUtils.isEmpty(item.origin_note.text)) {
            helper.setGone(R.id.note_content, false);
        } else {
            helper.setText(R.id.note_text, item.origin_note.text);
            helper.setGone(R.id.note_content, true);
            // The note listener is attached only when a note is shown; in the other branch the
            // note view is hidden.
            helper.getView(R.id.note_content).setOnClickListener(noteClickListener);
        }
        TextView switchReference = helper.getView(R.id.show_reference);
        ConstraintLayout referenceView = helper.getView(R.id.reference_container);
        // Reset on every bind because row views are recycled; without it, an expanded panel would
        // stay open for another question.
        referenceView.setVisibility(View.GONE);
        ConstraintLayout mainView = helper.getView(R.id.main_container);
        CommonUtils.setHtmlText(helper.getView(R.id.reference_text), item.answer, contentWidth, true);
        if (item.isZhenTi()) {
            helper.setText(R.id.label_zhenti, String.format(LearnedKnowledgeResult.decodeString(""), item.label));
            helper.setGone(R.id.label_zhenti, true);
        } else {
            helper.setGone(R.id.label_zhenti, false);
        }
        helper.setGone(R.id.label_wrong, markAllWrong || wrongIds.contains(item._id));
        switchReference.setOnClickListener(v -> toggleReference(referenceView, mainView, helper, v));
        updateReferenceLabel(helper, referenceView);
    }

    private void toggleReference(ConstraintLayout referenceView,
                                 ConstraintLayout mainView,
                                 BaseViewHolder helper, View v) {
        Tracker.onClick(v);
        // a non-null tag means an animation is still running
        if (referenceView.getTag() != null) {
            return;
        }

        // Marks the panel busy before either animation starts; only the fact that the tag is
        // non-null matters.
        referenceView.setTag(StudyTimer.unscramble(""));
        // The main container's measured height is the slide distance: a collapse moves the panel
        // from 0 down to that height, and an expand moves it from that height up to 0.
        int height = mainView.getMeasuredHeight();
        if (referenceView.getVisibility() == View.VISIBLE) {
            ObjectAnimator transYAnim = ObjectAnimator.ofFloat(referenceView,
                    LearnedKnowledgeResult.decodeString(""), 0, height);
            transYAnim.setDuration(200);
            transYAnim.addListener(new ReferenceCollapseListener(this, referenceView, helper));
            transYAnim.start();
        } else {
            // The panel is placed at the bottom offset before it is made visible, so it appears
            // only as it slides up.
            referenceView.setTranslationY(height);
            referenceView.setVisibility(View.VISIBLE);
            ObjectAnimator transYAnim = ObjectAnimator.ofFloat(referenceView,
                    StudyTimer.unscramble(""), height, 0);
            transYAnim.addListener(new ClearTagAnimatorListener(this, referenceView));
            transYAnim.setDuration(200);
            transYAnim.start();
            // On expand the label switches at once. On collapse it changes only in the listener,
            // because the panel stays visible until the animation ends.
            updateReferenceLabel(helper, referenceView);
        }
    }

    /**
     * Package-private so that ReferenceCollapseListener can refresh the label; the text follows
     * the panel's current visibility.
     */
    final void updateReferenceLabel(BaseViewHolder helper, ConstraintLayout referenceView) {
        if (referenceView.getVisibility() == View.VISIBLE) {
            helper.setText(R.id.show_reference, R.string.click_hide_reference);
        } else {
            helper.setText(R.id.show_reference, R.string.click_show_reference);
        }
    }
}
