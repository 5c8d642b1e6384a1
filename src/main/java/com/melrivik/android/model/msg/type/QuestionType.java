/*
 * Gives question kinds as int codes in a source-retained annotation type. NONE (-1) equals
 * NormalExtra's initial question_type. Only SINGLE_CHOICE and MULTIPLE_CHOICE can select the
 * choice layout in MsgWrapper.
 */
package com.melrivik.android.model.msg.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface QuestionType {
    int NONE = -1;
    int SUBJECT = 0;        // 主观题
    int SINGLE_CHOICE = 1;  // 单选题
    int MULTIPLE_CHOICE = 2;// 多选题
    int FILL_IN = 3;        // 填空题
    int IDENTIFICATION = 4; // 判断题
    int INFORMATION = 5;    // 补充信息
}
