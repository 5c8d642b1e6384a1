/*
 * A chat voice-message bubble that plays a recording from a local path, or else from a remote URL
 * by way of a cache file, and downloads into that cache first when the cache file is empty.
 * Callers set it up with chained setters. A click, or a direct playOrDownload call, then hands
 * tagId, the duration text view, this view, the file path and the duration to the shared record
 * presenter from ManagerRegistry, which does the actual playback. tagId ties this view to the
 * presenter: attachPlayer rebinds the views only when the presenter already owns that tag.
 * updatePlayIcon switches the control between the two icons chosen by setPlayingIcons.
 */
package com.melrivik.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.service.ChatMsgService;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.PreferenceStore;
import com.melrivik.android.utils.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

public class RecordView extends FrameLayout {

    private AppCompatImageView playControl;
    private TextView durationText;
    private long duration = 0;
    private String filePath;
    private String remoteUrl;
    private String fileName;
    private boolean autoSkip;
    private String tagId;
    private String senderId;
    private String roomId;
    /**
     * These are the icon shown while playing and the icon shown while paused. setPlayingIcons
     * replaces both as a pair, and updatePlayIcon picks one of them.
     */
    private int playingIcon = R.drawable.icon_playing;
    private int pauseIcon = R.drawable.icon_pause;

    public RecordView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RecordView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public RecordView setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public RecordView setRemoteSource(@NonNull String fileUrl, @NonNull String fileName) {
        this.remoteUrl = fileUrl;
        this.fileName = fileName;
        return this;
    }

    public RecordView setAutoSkip(boolean autoSkip) {
        this.autoSkip = autoSkip;
        return this;
    }

    public RecordView setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    /**
     * The tag is mirrored with setTag on this view and on durationText. durationText is assigned
     * in initView, which every constructor calls, so the null guard only matters if this ran
     * before that.
     */
    public RecordView setTagId(String tagId) {
        this.tagId = tagId;
        this.setTag(tagId);
        if (durationText != null) durationText.setTag(tagId);
        return this;
    }

    public RecordView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_record_view, this, true);

        durationText = findViewById(R.id.play_duration);
        durationText.setText(CommonUtils.formatDuration(duration));

        playControl = findViewById(R.id.play_control);

        // Clicks are ignored while playControl is disabled. A skip happens only when all of these
        // hold: auto-skip is on, tagId is the current room, prompts are enabled, and the presenter
        // is already playing this same tag with more than 1000 remaining. The skip clears the
        // current room id and skips the current scene for roomId.
        this.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (!playControl.isEnabled()) {
                return;
            }
            if (autoSkip
                    && ChatMsgService.isCurrentRoom(tagId)
                    && PreferenceStore.isPromptEnabled()
                    && ManagerRegistry.getRecordPresenter().isPlaying()
                    && ManagerRegistry.getRecordPresenter().isOwnerTag(tagId)
                    && ManagerRegistry.getRecordPresenter().getRemainingTime() > 1000) {
                ChatMsgService.setCurrentRoomId(null);
                MsgCenter.skipCurrentScene(roomId);
            }
            // This runs for every enabled click, so a skip is always followed by the normal
            // playback call.
            playOrDownload();
        });
    }

    /**
     * The presenter's time view and record view are rebound to this instance only when the
     * presenter owns tagId. An empty tagId, or a tag the presenter does not own, leaves the
     * presenter untouched.
     */
    public void attachPlayer() {
        if (TextUtils.isEmpty(tagId)) {
            return;
        }

        if (durationText != null
                && playControl != null
                && ManagerRegistry.getRecordPresenter().isOwnerTag(tagId)) {
            ManagerRegistry.getRecordPresenter().bindTimeView(durationText).bindRecordView(this);
        }
    }

    public void setControlEnabled(boolean enabled) {
        if (playControl == null) {
            return;
        }

        playControl.setEnabled(enabled);
    }

    /**
     * isReview selects the white icon pair. The control is reset to the paused icon right away,
     * whatever the playback state is.
     */
    public RecordView setPlayingIcons(boolean isReview) {
        if (isReview) {
            playingIcon = R.drawable.icon_pause_white;
            pauseIcon =  R.drawable.icon_play_white;
        } else  {
            playingIcon = R.drawable.icon_playing;
            pauseIcon = R.drawable.icon_pause;
        }

        if ( playControl!= null)  playControl.setImageResource(pauseIcon);
        return this;
    }

    public RecordView updatePlayIcon(boolean isPlaying) {
        if (playControl == null) {
            return this;
        }
        if (isPlaying) {
            playControl.setImageResource(playingIcon);
        } else {
            playControl.setImageResource(pauseIcon);
        }
        return this;
    }

    /**
     * Hiding the duration also sets the width to WRAP_CONTENT, but only when the current params
     * are RelativeLayout params. It changes the width field on the existing params object in
     * place.
     */
    public void setDurationVisible(boolean enable) {
        if (enable) {
            durationText.setVisibility(View.VISIBLE);
        } else {
            durationText.setVisibility(View.GONE);
            if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                if (params != null) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }
    }

    /**
     * Sources are tried in order: a non-empty local file at filePath, then the cache file for
     * remoteUrl and fileName, then a download into that cache file. A zero-length file counts as
     * missing. If there is no usable filePath and the two remote fields are not both set, nothing
     * happens.
     */
    public void playOrDownload() {

        if (!TextUtils.isEmpty(filePath)
                && (new File(filePath).length() > 0)) {
            startPlayback();
        } else if (!TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(fileName)) {
            File cachedFile = ManagerRegistry.getResourceProvider()
                    .getCacheFile(remoteUrl, fileName,
                            OneLoginViewConfig.decodeString(""));

            // A cache hit stores its absolute path in filePath, so later clicks take the first
            // branch without asking the resource provider again.
            if (cachedFile.length() > 0) {
                filePath = cachedFile.getAbsolutePath();
                startPlayback();

            } else {
                // A progress HUD stays up during the download. The callback is posted to the main
                // thread before it touches the HUD or any views. Only progress == 100 is acted on:
                // the HUD is dismissed and the same cachedFile is checked again. If it is
                // non-empty it plays; otherwise a buffer-failed toast is shown. Other progress
                // values leave the HUD showing.
                KProgressHUD hud = new KProgressHUD(getContext()).show();
                ManagerRegistry.getResourceProvider().downloadFile(remoteUrl, fileName,
                        CreateRoomBody.decodeXorString(""), (progress, e) -> {
                            AppExecutors.runOnMainThread(() -> {
                                if (progress == 100) {
                                    hud.dismiss();
                                    if (cachedFile.length() > 0) {
                                        filePath = cachedFile.getAbsolutePath();
                                        startPlayback();
                                    } else {
                                        ToastUtils.showToastRes(R.string.error_audio_buffer_failed);
                                    }
                                }
                            });
                        });
            }
        }
    }

    /**
     * Every call returns the presenter, so the whole setup is one chain ending in playOrPause.
     * setOwnerTag sets the tag that attachPlayer and the click listener later test with
     * isOwnerTag.
     */
    private void startPlayback() {
        ManagerRegistry.getRecordPresenter().setOwnerTag(tagId)
                .bindTimeView(durationText)
                .bindRecordView(this)
                .setFileName(filePath)
                .setDuration(duration)
                .playOrPause();
    }

}
