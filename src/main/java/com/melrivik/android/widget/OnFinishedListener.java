/*
 * Single callback with no arguments; callers decide when to fire it.
 */
package com.melrivik.android.widget;

public interface OnFinishedListener {
    void onFinished();
}
