/*
 * Plays one voice recording at a time through a MediaPlayer, loops a background track through a
 * second MediaPlayer, and plays short asset sounds through a SoundPool. Callers set the file with
 * setFileName, claim playback with setOwnerTag, bind a time label, progress bar and RecordView,
 * then call playOrPause to prepare and start the voice player. Progress updates are started and
 * stopped by posting and removing message 1 on a handler. updateProgress writes remaining time,
 * position and the play icon to the bound views. The state field is shared by every voice method
 * and goes back to idle whenever the player is released.
 */
package com.melrivik.android.manager;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.manager.service.common.RecordPresenter;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.PerfLogger;
import com.melrivik.android.widget.RecordView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AudioPlaybackController implements RecordPresenter{

    /**
     * Voice player states. isPlaying, pauseOrResume and playOrPause branch on these values, and
     * updateProgress picks the play icon from them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_COMPLETED = 3;

    private String ownerTag;//当前播放对应的视图 tag
    private String path="";

    /**
     * Length in milliseconds, set by setDuration. Only stop reads it, to put the full length back
     * on the time label: 65000 gives 65 seconds.
     */
    private long durationMillis=0;
    int state = STATE_IDLE;


    /**
     * Created lazily by startPlayback for the current path and kept across replays. releasePlayer
     * discards it, so the next start builds a new one.
     */
    MediaPlayer voicePlayer;
    private MediaPlayer backgroundPlayer;
    private SoundPool soundPool;
    private ProgressBar progressBar;
    private TextView timeView;
    private RecordView recordView;

    /**
     * Bound to the looper of the thread that constructs the controller. Pending message 1 marks
     * active progress updates.
     */
    final Handler handler = new PlayerProgressHandler(this,Looper.myLooper());

    /**
     * Maps an asset path to its SoundPool sample ID, so each asset is loaded only once per pool.
     */
    HashMap<String,Integer> soundIds = new HashMap<>();

    @Override
    public void startBackgroundMusic() {
        if (backgroundPlayer != null) {
            if (backgroundPlayer.isPlaying()) return;
            backgroundPlayer.start();
            return;
        }
        backgroundPlayer = MediaPlayer.create(App.getContext(), R.raw.res_background);
        backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        backgroundPlayer.setOnCompletionListener(AudioPlaybackController::onBackgroundCompletion);
        backgroundPlayer.setOnErrorListener(this::onBackgroundError);
        backgroundPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            backgroundPlayer.prepareAsync();
        } catch (Exception e) {
            PerfLogger.getInstance().log(LoginBody.decodeXorString(""));
        }
    }

    /**
     * Loops the track by seeking back to the start and playing again.
     */
    private static void onBackgroundCompletion(MediaPlayer mp){
        PerfLogger.getInstance().log(SceneTimeLeft.xorDecode(""));
        mp.seekTo(0);
        mp.start();
    }

    /**
     * Releases and forgets the player so the next startBackgroundMusic creates a fresh one.
     * Returning true marks the error as handled, so MediaPlayer does not also fire the completion
     * listener.
     */
    private boolean onBackgroundError(MediaPlayer mp, int what, int extra) {
        PerfLogger.getInstance().log(LoginBody.decodeXorString(""));
        mp.release();
        backgroundPlayer = null;
        return true;
    }


    @Override
    public void pauseBackgroundMusic() {
        if (backgroundPlayer == null || !backgroundPlayer.isPlaying()) {
            return;
        }
        backgroundPlayer.pause();
    }

    @Override
    public boolean isBackgroundMusicPlaying() {
        return backgroundPlayer != null && backgroundPlayer.isPlaying();
    }

    @Override
    public void stopBackgroundMusic() {
        if (backgroundPlayer == null) return;
        backgroundPlayer.release();
        backgroundPlayer = null;
    }



    /**
     * RecordPresenter接口实现
     */

    @NonNull
    @Override
    public RecordPresenter setOwnerTag(@Nullable String tag) {
        // When a different owner takes over, the current voice playback is stopped and released
        // first, which also resets the old owner's bound views. Setting the first tag, or the same
        // tag again, leaves playback running.
        if (!TextUtils.isEmpty(ownerTag) && !ownerTag.equals(tag)) {
            stopProgressUpdates();
            stop();
        }
        ownerTag = tag;
        return this;
    }

    @Override
    public void toggleBackgroundMusic() {
        if (isBackgroundMusicPlaying()) {
            pauseBackgroundMusic();
        } else {
            startBackgroundMusic();
        }
    }

    @Override
    public void pauseOrResume() {
        switch (state) {
            case STATE_PAUSED:
                resume();
                break;
            case STATE_PLAYING:
                pause();
                break;
            default:
                break;
        }
    }

    @Override
    public void playOrPause() {
        // An empty path is logged and ignored.
        if (TextUtils.isEmpty(path)) {
            PerfLogger.getInstance().log(SceneTimeLeft.xorDecode(""));
            return;
        }
        // Paths that begin with the decoded prefix skip the local file check. Any other path must
        // name an existing file, otherwise the path is logged and nothing plays.
        if (!path.startsWith(LoginBody.decodeXorString(""))) {
            File file = new File(path);
            if (!file.exists()) {
                PerfLogger.getInstance().log(SceneTimeLeft.xorDecode("")+path);
                return;
            }
        }
        // Paused resumes, playing pauses, and idle or completed starts from the beginning.
        switch (state) {
            case STATE_PAUSED:
                resume();
                break;
            case STATE_PLAYING:
                pause();
                break;
            case STATE_IDLE:
            case STATE_COMPLETED:
                startPlayback();
                break;
        }
    }

    @Override
    public void startPlayback() {
        // With an existing player, a replay restarts from position 0 without preparing again, for
        // example after completion.
        if (voicePlayer != null) {
            state = STATE_PLAYING;
            voicePlayer.seekTo(0);
            voicePlayer.start();
            startProgressUpdates();
        } else {
            // Otherwise a new player is built for path. State becomes playing only in
            // onVoicePrepared, after prepareAsync finishes.
            voicePlayer = new MediaPlayer();
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                voicePlayer.setDataSource(path);
                voicePlayer.setOnPreparedListener(this::onVoicePrepared);
                voicePlayer.setOnCompletionListener(this::onVoiceCompleted);
                voicePlayer.prepareAsync();
            } catch (Exception e) {
                PerfLogger.getInstance().log(e.getMessage());
                e.printStackTrace();
                // If setDataSource or prepareAsync fails, the player is released and nulled, so
                // the next call retries from scratch.
                voicePlayer.release();
                voicePlayer = null;
            }
        }
    }

    private void onVoicePrepared(MediaPlayer mediaPlayer){
        voicePlayer.start();
        this.state = STATE_PLAYING;
        startProgressUpdates();
        PerfLogger.getInstance().log( LoginBody.decodeXorString("")+path);
    }

    private void onVoiceCompleted(MediaPlayer mediaPlayer){
        // Progress updates are not stopped here. updateProgress sees the completed state, rewinds
        // to 0, and shows zero time with the play icon off.
        this.state = STATE_COMPLETED;
        updateProgress();
    }

    @Override
    public void resume() {
        // Without a player, this falls back to playOrPause, which checks path and then starts
        // playback.
        if (voicePlayer == null) {
            playOrPause();
            return;
        }
        state = STATE_PLAYING;
        voicePlayer.start();
        startProgressUpdates();
    }

    @Override
    public void pause() {
        if (voicePlayer == null) return;
        voicePlayer.pause();
        state = STATE_PAUSED;
        // Updates stop first, then one last updateProgress leaves the views showing the paused
        // position with the icon off.
        stopProgressUpdates();
        updateProgress();
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }


    @NonNull
    @Override
    public RecordPresenter setFileName(@NonNull String fileName) {
        // A new name stops current playback and resets to idle. Passing the same name again keeps
        // playback and its position. While path is still empty, any name is taken.
        if (TextUtils.isEmpty(path) ||  !path.equals(fileName)) {
            stop();
            path = fileName;
            state = STATE_IDLE;
        }
        return this;
    }

    @Override
    public void stop() {
        // Restores the full length on the label, in whole seconds, when a duration is known. With
        // a duration of 0 the label is left as it is.
        if(timeView != null && durationMillis >0){
            timeView.setText(CommonUtils.formatDuration(durationMillis/1000));
        }

        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        if (recordView != null) {
            recordView.updatePlayIcon(false);
        }

        state = STATE_IDLE;

        releasePlayer();
    }


    @Override
    public void releasePlayer() {
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        stopProgressUpdates();

        // Resetting state here means the next playOrPause starts playback afresh.
        state = STATE_IDLE;
    }

    @Override
    public void unbindViews() {
        // Clearing ownerTag as well means isOwnerTag returns false for every tag until setOwnerTag
        // runs again.
        this.timeView = null;
        this.progressBar = null;
        this.recordView = null;
        this.ownerTag = null;
    }


    @NonNull
    @Override
    public RecordPresenter bindTimeView(TextView timeView) {
        this.timeView = timeView;
        return this;
    }

    @NonNull
    @Override
    public RecordPresenter bindProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    @NonNull
    @Override
    public RecordPresenter bindRecordView(RecordView recordView) {
        this.recordView = recordView;
        return this;
    }

    @NonNull
    @Override
    public RecordPresenter setDuration(long duration) {
        this.durationMillis = duration;
        return this;
    }

    @Override
    public boolean isOwnerTag(String ownerTag) {
        // With no owner set, the result is false for any argument, including null or empty.
        if(TextUtils.isEmpty(this.ownerTag)) return false;
        return this.ownerTag.equals(ownerTag);
    }

    @Override
    public int getRemainingTime() {
        // Milliseconds left, clamped at 0. Returns 0 when there is no player.
        if (voicePlayer == null) return 0;
        return Math.max(0,voicePlayer.getDuration() - voicePlayer.getCurrentPosition());
    }


    /**
     * 提示音接口实现
     */

    @Override
    public void playSound(String asset) {
        // Pauses every stream this pool is playing, so a new sound does not overlap older ones.
        if(soundPool != null){
            soundPool.autoPause();
        }
        if(soundPool == null){
            soundPool = new SoundPool.Builder().build();
        }

        try {
            // A cached asset plays at once: full volume on both sides, priority 1, no loop, normal
            // rate.
            if(soundIds.containsKey(asset)){
                int soundId = soundIds.get(asset);
                soundPool.play(soundId
                        ,1f,1f,1,0,1f);
            }else{
                // An uncached asset is loaded from the app assets. The load-complete listener
                // caches its sample ID and then plays it, because a sample cannot play until
                // loading finishes. An IOException from openFd is printed and nothing plays.
                AssetManager assetManager = App.getContext().getAssets();
                AssetFileDescriptor afd = assetManager.openFd(asset);
                soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                    soundIds.put(asset,sampleId);
                    soundPool.play(sampleId,
                            1f,1f,1,0,1f);
                });
                soundPool.load(afd,1);
                // The descriptor is closed right after load is called.
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Sample IDs belong to the pool, so the cache is cleared along with it. The next playSound
        // builds a new pool and loads each asset again.
        soundIds.clear();
        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * 播放进度相关
     */

    private void startProgressUpdates() {
        handler.sendEmptyMessage(1);
    }

    private void stopProgressUpdates() {
        handler.removeMessages(1);
    }

    private String getViewTag(View view){
        // A view with no tag or a non-String tag yields an empty string, which matches only an
        // empty ownerTag.
        if(view == null || view.getTag() == null) return "";
        if(view.getTag() instanceof  String){
            return (String) view.getTag();
        }else{
            return "";
        }
    }

    /**
     * Pushes the voice player's state to the bound views. Does nothing when there is no player.
     */
    final void updateProgress(){
        if(voicePlayer == null) return;
        int duration = voicePlayer.getDuration();
        // After completion the player is rewound, so position reads 0 and a later start replays
        // from the beginning.
        if(state == STATE_COMPLETED) {
            voicePlayer.seekTo(0);
        }
        int position = voicePlayer.getCurrentPosition();
        // Remaining milliseconds, shown in whole seconds: duration 12500 and position 4000 give
        // 8500, so 8 is formatted.
        int remaining = (duration -position);

        if(this.timeView != null){
            // A view whose tag no longer equals ownerTag is reset and unbound, so it stops
            // receiving this playback's updates. With ownerTag null, no view matches.
            if(!this.getViewTag(timeView).equals(ownerTag)){
                timeView.setText(CommonUtils.formatDuration(0));
                timeView = null;
            }else{
                if(state == STATE_COMPLETED){
                    timeView.setText(CommonUtils.formatDuration(0));
                }else{
                    timeView.setText(CommonUtils.formatDuration(remaining/1000));
                }
            }
        }

        if(progressBar != null){
            if(!this.getViewTag(progressBar).equals(ownerTag)){
                progressBar.setMax(0);
                progressBar.setProgress(0);
                progressBar = null;
            }else{
                progressBar.setMax(duration);
                progressBar.setProgress(position);
            }
        }

        if(recordView != null){
            if(!this.getViewTag(recordView).equals(ownerTag)){
                recordView.updatePlayIcon(false);
                recordView = null;
                // Returns right after unbinding, so the icon is not set from state.
                return;
            }
            // Only the playing state turns the icon on.
            if(state == STATE_PLAYING){
                recordView.updatePlayIcon(true);
            }else if(state == STATE_PAUSED || state == STATE_COMPLETED || state == STATE_IDLE){
                recordView.updatePlayIcon(false);
            }
        }
    }
}
