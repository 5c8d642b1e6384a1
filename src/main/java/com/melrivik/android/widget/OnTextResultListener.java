/*
 * Single callback that hands one String result to its implementer.
 */
package com.melrivik.android.widget;

public interface OnTextResultListener {
    void onTextResult(String text);
}
