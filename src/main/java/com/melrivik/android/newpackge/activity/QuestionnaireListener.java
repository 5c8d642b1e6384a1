package com.melrivik.android.newpackge.activity;

import com.melrivik.android.newpackge.adapter.OptionSelectListener;
import com.melrivik.android.newpackge.model.ConstantDecoder;
import com.melrivik.android.newpackge.model.OptionItem;

class QuestionnaireListener implements OptionSelectListener {

    final QuestionnaireActivity activity;

    QuestionnaireListener(QuestionnaireActivity questionnaireActivity) {
        this.activity = questionnaireActivity;
    }

    @Override
    public void onOptionSelected(ConstantDecoder decoder, OptionItem optionItem) {
        this.activity.actionView.setAlpha(1.0F);
        this.activity.handleOptionSelected(
            decoder,
            optionItem
        );
    }
}
