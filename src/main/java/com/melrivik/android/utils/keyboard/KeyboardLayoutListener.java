/*
 * Global-layout observer: on every layout pass of the popup view, it has KeyboardPopup re-measure
 * the keyboard height and report it.
 */
package com.melrivik.android.utils.keyboard;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyboardPopup popup;

    KeyboardLayoutListener(KeyboardPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        if (popup.popupView != null) {
            popup.checkKeyboardHeight();
        }
    }
}
