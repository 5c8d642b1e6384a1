package com.melrivik.android.manager.service.common;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrivik.android.widget.RecordView;

public interface RecordPresenter {

    RecordPresenter setTitle(String title);

    RecordPresenter setFileName(String fileName);

    RecordPresenter setDuration(long duration);

    RecordPresenter bindProgressBar(ProgressBar progressBar);

    RecordPresenter bindTimeView(TextView textView);

    RecordPresenter bindRecordView(RecordView recordView);

    void updateView();

    void reset();

    void onRecordStart();

    void onRecordStop();

    boolean isRecording();

    void onPlayStart();

    void onPlayStop();

    boolean isPlaying();

    void onPause();

    void onResume();

    void dismiss();

    void cancelRecord();

    void release();

    int getDuration();

    void showToast(String message);

    boolean isFileExists(String fileName);

    void startTimer();

    void stopTimer();
}
