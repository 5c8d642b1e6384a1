package com.melrivik.android.newpackge.entity;

/** One answer that a questionnaire page offers. */
public class QuestionnaireOption {
    public String text;
    public boolean selected;
}
