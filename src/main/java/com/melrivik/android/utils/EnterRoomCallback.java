/*
 * Completes RoomEnterManager's enter flow once the subject sync reports back: it opens the chat
 * screen for the pending match, hides the progress HUD and reports success to the caller's
 * callback on the main thread.
 */
package com.melrivik.android.utils;

import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.manager.service.common.ResultCallback;

class EnterRoomCallback implements ResultCallback<Boolean> {
    final RoomEnterManager owner;
    
    EnterRoomCallback(RoomEnterManager owner) {
        this.owner = owner;
    }
    
    @Override
    public void onResult(Boolean bool, Exception exc) {
        // Returns early if the owner was reset, which clears its activity, or never had a match.
        // The result value itself is not checked.
        if (owner.activity == null || owner.currentMatch == null) {
            return;
        }
        EventReporter.sendTextAlt(owner.currentMatch.room_id);
        ChatActivity.start(owner.activity, owner.currentMatch);
        owner.dismissProgress();
        if (owner.callback != null) {
            AppExecutors.runOnMainThread(() -> notifyCallback());
        }
    }
    
    private void notifyCallback() {
        owner.callback.onResult(true, null);
    }
}
