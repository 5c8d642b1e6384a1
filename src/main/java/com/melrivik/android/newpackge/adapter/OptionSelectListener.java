package com.melrivik.android.newpackge.adapter;

import com.melrivik.android.newpackge.entity.ConstantDecoder;
import com.melrivik.android.newpackge.entity.QuestionnaireOption;

public interface OptionSelectListener {

    public void onOptionSelected(ConstantDecoder question, QuestionnaireOption option);
}
