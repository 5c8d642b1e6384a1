/*
 * A main-looper handler that turns the delayed MSG_TIMEOUT posted by RoomEnterManager.enterRoom
 * into the enter-failure dialog. cancelTimers removes that message if entry resolves first.
 */
package com.melrivik.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EnterTimeoutHandler extends Handler {
    final RoomEnterManager owner;
    
    EnterTimeoutHandler(RoomEnterManager roomEnterManager, Looper looper) {
        super(looper);
        this.owner = roomEnterManager;
    }
    
    @Override
    public void handleMessage(Message message) {
        if (message.what == RoomEnterManager.MSG_TIMEOUT) {
            owner.showEnterFailureDialog();
        }
    }
}
