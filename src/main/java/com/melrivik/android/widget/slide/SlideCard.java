/*
 * Shows one knowledge point for review: title and HTML content, a note, a mastery rating or an
 * unlearned label, a priority icon, a list of its questions and a banner. The chained setters only
 * store flags and the note click listener, so they must be called before setModel, which stores
 * the model and runs bindModel. bindModel reads those flags, builds a fresh question adapter on
 * each call and posts adjustHeight, which grows a bottom spacer so the card fills a view four
 * parents up.
 */
package com.melrivik.android.widget.slide;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.QuestionListActivity;
import com.melrivik.android.adapter.WrongQuestionAdapter;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.JoinCampHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import per.wsj.library.AndRatingBar;

public class SlideCard extends LinearLayout {

    private View noteContent;
    private TextView noteText;
    private TextView knowledgeText;
    private TextView knowledgeContent;

    private AndRatingBar ratingBar;
    private View extraHeightView;

    private ReviewModel model;

    private RecyclerView questionList;
    private WrongQuestionAdapter questionAdapter;

    private RoundedImageView banner;

    /**
     * When false, updateNote keeps the note hidden even if the model has one.
     */
    private boolean showNote = true;

    /**
     * When false, bindModel stops before the question list, the height adjustment and the banner.
     */
    private boolean showQuestions = true;

    private LinearLayout masterContainer;
    private TextView unlearnLabel;
    private TextView recommendLabel;

    /**
     * Attached to the note area only inside updateNote, so a listener set later needs another
     * updateNote or bindModel call.
     */
    private OnClickListener clickListener;

    /**
     * Lets bindModel skip the posted adjustHeight.
     */
    private boolean autoAdjustHeight = true;


    public SlideCard(Context context) {
        super(context);
        initViews(context);
    }

    public SlideCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SlideCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SlideCard setShowNote(boolean showNote) {
        this.showNote = showNote;
        return this;
    }

    public SlideCard setShowQuestions(boolean showQuestions) {
        this.showQuestions = showQuestions;
        return this;
    }

    public SlideCard setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public SlideCard setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
        return this;
    }

    public SlideCard hideQuestionList() {
        findViewById(R.id.question_list_container).setVisibility(GONE);
        return this;
    }

    /**
     * Pads the first child rather than this view itself, and does nothing when there is no child.
     */
    public SlideCard setContentPadding(int start, int top, int end, int bottom) {
        View content = getChildAt(0);
        if (content == null) return this;
        content.setPadding(start, top, end, bottom);
        return this;
    }

    public void setModel(ReviewModel reviewModel) {
        this.model = reviewModel;
        bindModel();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_slide_card_layout, this);

        banner = findViewById(R.id.join_camp_banner);

        masterContainer = findViewById(R.id.master_container);
        unlearnLabel = findViewById(R.id.label_unlearn);
        recommendLabel = findViewById(R.id.label_recommend);

        ratingBar = findViewById(R.id.rate_bar);

        noteContent = findViewById(R.id.note_content);
        noteText = findViewById(R.id.note_text);
        extraHeightView = findViewById(R.id.extra_height);

        knowledgeText = findViewById(R.id.knowledge_text);
        knowledgeContent = findViewById(R.id.knowledge_content);

        questionList = findViewById(R.id.question_list);
        // With nested scrolling off, the list does not pass its scrolls on to a nested-scrolling
        // parent.
        questionList.setLayoutManager(new LinearLayoutManager(context));
        questionList.setNestedScrollingEnabled(false);
    }

    /**
     * Besides hiding the note, this sets the spacer grown by adjustHeight back to zero; each view
     * is checked for null first.
     */
    public void hideNote() {
        if (null != noteContent) {
            noteContent.setVisibility(GONE);
        }
        if (extraHeightView == null) return;
        ViewGroup.LayoutParams layoutParams = extraHeightView.getLayoutParams();
        layoutParams.height = 0;
        extraHeightView.setLayoutParams(layoutParams);
    }

    public void updateNote() {
        if (model == null) return;

        // The note is hidden and its text cleared when notes are switched off, when the model has
        // no note, or when the note text is null or empty.
        if (!showNote || model.origin_note == null || TextUtils.isEmpty(model.origin_note.text)) {
            noteText.setText(null);
            noteContent.setVisibility(GONE);
            return;
        }
        noteText.setText(model.origin_note.text);
        noteContent.setVisibility(VISIBLE);
        noteContent.setOnClickListener(clickListener);
    }

    public void bindModel() {
        // Nothing is bound before setModel has supplied a model.
        if (model == null) return;

        updateNote();

        knowledgeText.setText(model.title);

        // Knowledge HTML is laid out for the screen width minus 48dp.
        int maxWidth = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(App.getContext(), 48);
        CommonUtils.setHtmlText(knowledgeContent, model.origin_knowledge.text, maxWidth, true);

        // A negative score means not learned yet, and the unlearned label replaces the rating;
        // zero and above become a rating through getScoreLevel.
        if (model.score < 0) {
            unlearnLabel.setVisibility(VISIBLE);
            masterContainer.setVisibility(GONE);
        } else {
            unlearnLabel.setVisibility(GONE);
            ratingBar.setRating(CommonUtils.getScoreLevel(model.score));
            masterContainer.setVisibility(VISIBLE);
        }

        CommonUtils.setExamPriorityIcon(recommendLabel, model.origin_knowledge);

        // Returning here also skips the height adjustment and the banner binding below.
        if (!showQuestions) return;

        // A new adapter is built on every bind, from the knowledge point's questions and its wrong
        // question ids.
        questionAdapter = new WrongQuestionAdapter(R.layout.item_slide_question_layout, model.origin_knowledge.questions, model.origin_knowledge.wrong_question_ids);
        questionAdapter.setOnItemClickListener(this::onQuestionClick);
        questionList.setAdapter(questionAdapter);

        if (autoAdjustHeight) post(this::adjustHeight);

        JoinCampHelper.getInstance().bindCampView(getContext(), banner);
    }

    /**
     * Opens the question list for this knowledge point, passing the tapped row's adapter position.
     */
    private void onQuestionClick(BaseQuickAdapter adapter, View view, int position) {
        QuestionListActivity.start(getContext(), false, this.model.knowledge_id, position);
    }

    private void adjustHeight() {
        // If this card is shorter than the view four parents up, the spacer takes the gap: card
        // 900px and ancestor 1200px give a 300px spacer. Otherwise the spacer is left unchanged.
        ViewGroup tipCard = (ViewGroup) getParent().getParent().getParent().getParent();
        int tipCardHeight = tipCard.getMeasuredHeight();
        int diff = getMeasuredHeight() - tipCardHeight;
        if (diff < 0) {
            ViewGroup.LayoutParams layoutParams = extraHeightView.getLayoutParams();
            layoutParams.height = diff * -1;
            extraHeightView.setLayoutParams(layoutParams);
        }
    }

}
