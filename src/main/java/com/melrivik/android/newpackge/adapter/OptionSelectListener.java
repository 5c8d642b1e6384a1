/*
 * Callback through which a questionnaire page reports which of its options was tapped.
 */
package com.melrivik.android.newpackge.adapter;

import com.melrivik.android.newpackge.entity.QuestionnairePage;
import com.melrivik.android.newpackge.entity.QuestionnaireOption;

public interface OptionSelectListener {

    public void onOptionSelected(QuestionnairePage page, QuestionnaireOption option);
}
