/*
 * Callback pair that reports when an input control is pressed and released.
 */
package com.melrivik.android.widget;

public interface InputActionListener {
    void onRelease();

    void onPress();
}
