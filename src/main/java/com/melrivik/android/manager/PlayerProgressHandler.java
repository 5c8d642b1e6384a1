/*
 * Polls an AudioPlaybackController's voice player on the given looper. Each message with code 1
 * refreshes progress through updateProgress and schedules the next poll 100 ms later, but only
 * while the position is below the duration and the controller's state is not 3.
 */
package com.melrivik.android.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerProgressHandler extends Handler {
    final AudioPlaybackController controller;

    PlayerProgressHandler(final AudioPlaybackController controller, final Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(final Message message) {
        // Any other message code, or a null player, ends handling without rescheduling, which
        // stops the polling loop.
        if (message.what == 1 && this.controller.voicePlayer != null) {
            if (this.controller.voicePlayer.getCurrentPosition() < this.controller.voicePlayer.getDuration() && this.controller.state != 3) {
                // The check runs before updateProgress, so the tick that stops the loop still
                // performs one last progress update.
                this.controller.handler.sendEmptyMessageDelayed(1, 100L);
            }
            this.controller.updateProgress();
            return;
        }
    }
}
