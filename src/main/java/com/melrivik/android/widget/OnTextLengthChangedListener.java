/*
 * Callback telling a listener the new length of a text.
 */
package com.melrivik.android.widget;

public interface OnTextLengthChangedListener {
    void onTextLengthChanged(int length);
}
