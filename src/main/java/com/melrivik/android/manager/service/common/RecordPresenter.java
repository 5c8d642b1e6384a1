/*
 * Declares a player for one recording. The setters and bind methods each return the presenter, so
 * configuration calls can be chained. Playback controls, a separate background-music track and
 * one-off asset sounds are declared alongside. An owner tag can be set and later compared through
 * isOwnerTag.
 */
package com.melrivik.android.manager.service.common;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrivik.android.widget.RecordView;

public interface RecordPresenter {

    RecordPresenter setOwnerTag(String tag);

    RecordPresenter setFileName(String fileName);

    RecordPresenter setDuration(long duration);

    RecordPresenter bindProgressBar(ProgressBar progressBar);

    RecordPresenter bindTimeView(TextView textView);

    RecordPresenter bindRecordView(RecordView recordView);

    void pauseOrResume();

    void startPlayback();

    void playOrPause();

    void releasePlayer();

    boolean isPlaying();

    void pauseBackgroundMusic();

    void stopBackgroundMusic();

    boolean isBackgroundMusicPlaying();

    void stop();

    void pause();

    void resume();

    void unbindViews();

    void release();

    int getRemainingTime();

    void playSound(String asset);

    boolean isOwnerTag(String tag);

    void toggleBackgroundMusic();

    void startBackgroundMusic();
}
