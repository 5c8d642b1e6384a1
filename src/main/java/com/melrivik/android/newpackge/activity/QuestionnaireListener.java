package com.melrivik.android.newpackge.activity;

import com.melrivik.android.newpackge.adapter.OptionSelectListener;
import com.melrivik.android.newpackge.entity.QuestionnairePage;
import com.melrivik.android.newpackge.entity.QuestionnaireOption;

class QuestionnaireListener implements OptionSelectListener {

    final QuestionnaireActivity activity;

    QuestionnaireListener(QuestionnaireActivity questionnaireActivity) {
        this.activity = questionnaireActivity;
    }

    @Override
    public void onOptionSelected(QuestionnairePage page, QuestionnaireOption option) {
        this.activity.actionView.setAlpha(1.0F);
        this.activity.handleOptionSelected(
            page,
            option
        );
    }
}
