/*
 * Reports whether a tap came within one second of the previous one, using one timestamp shared by
 * all callers.
 */
package com.melrivik.android.newpackge.util;

public class ClickThrottle {
    private static final int CLICK_INTERVAL_MS = 1000;
    private static long lastClickTime = 0L;

    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        boolean tooFast = (now - lastClickTime) < CLICK_INTERVAL_MS;
        // Saved even for rejected taps, so tapping faster than once a second keeps being rejected.
        lastClickTime = now;
        return tooFast;
    }
}
