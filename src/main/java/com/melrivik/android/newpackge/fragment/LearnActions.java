package com.melrivik.android.newpackge.fragment;

public interface LearnActions {
    void startPractice();

    void startMockExam();

    void startFinalExam();

    void startRecordExam();
}
