package com.melrivik.android.utils;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * Wraps a toast's own Handler (API 25 and below): a toast whose window token is gone by the time
 * it shows throws BadTokenException on the main thread; the wrapper drops that toast instead.
 */
class ToastHandler extends Handler {
    private final Handler impl;

    ToastHandler(Handler impl) {
        super(impl.getLooper());
        this.impl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        impl.handleMessage(msg);
    }
}
