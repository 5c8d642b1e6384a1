/*
 * Shows one question as a card. setup inflates the layout and caches its views. bind fills them
 * with the question text, the reference answer, type and source labels and a position counter,
 * plus the user's answer styled as wrong or correct when one was given. It then posts
 * adjustExtraHeight, which grows a spacer view so the card is at least as tall as a view four
 * parents up; hideExtraHeight sets the spacer back to zero.
 */
package com.melrivik.android.widget.slide;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.utils.CommonUtils;

public class QuestionCard extends FrameLayout {

    private TextView typeLabel;
    private TextView questionText;
    private TextView referenceText;
    private TextView zhentiLabel;
    private TextView wrongLabel;
    private View extraHeightView;
    private TextView orderNumText;

    private LinearLayout answerContainer;
    private TextView myAnswerLabel;
    private TextView myAnswerText;

    public QuestionCard(Context context) {
        super(context);
        setup(context);
    }

    public QuestionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public QuestionCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_question_card_layout, this);
        questionText = findViewById(R.id.questionText);
        referenceText = findViewById(R.id.reference);
        zhentiLabel = findViewById(R.id.label_zhenti);
        wrongLabel = findViewById(R.id.label_wrong);
        typeLabel = findViewById(R.id.label_question_type);
        extraHeightView = findViewById(R.id.extra_height);
        orderNumText = findViewById(R.id.orderNum);

        myAnswerText = findViewById(R.id.myAnswer);
        answerContainer = findViewById(R.id.myAnswerContainer);
        myAnswerLabel = findViewById(R.id.myAnswerLabel);
    }


    public void bind(Question question, boolean isWrong, int currentPosition, int totalCount, String myAnswer) {
        // The answer block shows only for a non-empty answer. Null or empty hides it and leaves
        // its previous text and styling untouched.
        answerContainer.setVisibility(!TextUtils.isEmpty(myAnswer) ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(myAnswer)) {
            // isWrong picks the block background and the label colours here, and separately
            // controls wrongLabel further down.
            if (isWrong) {
                answerContainer.setBackgroundResource(R.drawable.bg_shape_answer_wrong_background);
                myAnswerLabel.setBackgroundResource(R.drawable.bg_shape_label_pink_background);
                myAnswerLabel.setTextColor(ContextCompat.getColor(App.getContext(), R.color.label_wrong));
            } else {
                answerContainer.setBackgroundResource(R.drawable.bg_shape_answer_correct_background);
                myAnswerLabel.setBackgroundResource(R.drawable.bg_shape_label_gray_background);
                myAnswerLabel.setTextColor(ContextCompat.getColor(App.getContext(), R.color.label_gray));
            }
            myAnswerText.setText(myAnswer);
        }


        // HTML text is laid out for the screen width minus 32dp.
        int maxWidth = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(App.getContext(), 32);
        CommonUtils.setHtmlText(questionText, question.getCompatText(), maxWidth, false);
        CommonUtils.setHtmlText(referenceText, question.answer, maxWidth, false);
        typeLabel.setText(question.formatTypeText());
        if (question.isZhenTi()) {
            zhentiLabel.setText(question.formatZhenTiLabel());
            zhentiLabel.setVisibility(VISIBLE);
        } else {
            zhentiLabel.setVisibility(GONE);
        }
        wrongLabel.setVisibility(isWrong ? VISIBLE : GONE);
        // One is added to currentPosition before it is formatted together with totalCount.
        orderNumText.setText(String.format(CreateRoomBody.decodeXorString(""), (currentPosition + 1), totalCount));
        // Deferred with post so the newly set content can be measured before the heights are
        // compared.
        post(this::adjustExtraHeight);
    }

    /**
     * 调整置底高度
     */
    private void adjustExtraHeight() {
        // Compares against the view four parents up. When the card is shorter, the spacer takes
        // the difference: card 800px and ancestor 1000px give diff -200 and a 200px spacer. An
        // equal or taller card leaves the spacer as it is, and any earlier spacer height is
        // counted in getMeasuredHeight.
        ViewGroup tipCard = (ViewGroup) getParent().getParent().getParent().getParent();
        int tipCardHeight = tipCard.getMeasuredHeight();
        int diff = getMeasuredHeight() - tipCardHeight;
        if (diff < 0) {
            ViewGroup.LayoutParams layoutParams = extraHeightView.getLayoutParams();
            layoutParams.height = diff * -1;
            extraHeightView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 隐藏底部高度占位
     */
    public void hideExtraHeight() {
        // Does nothing when the layout has no spacer view.
        if (extraHeightView == null) return;
        ViewGroup.LayoutParams layoutParams = extraHeightView.getLayoutParams();
        layoutParams.height = 0;
        extraHeightView.setLayoutParams(layoutParams);
    }
}
