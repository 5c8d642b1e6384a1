/*
 * Receives the keyboard height, 0 when hidden, together with the current Configuration
 * orientation.
 */
package com.melrivik.android.utils.keyboard;

public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
