/*
 * Animator listener that only clears the button's expandAnimator reference when an animation ends,
 * and leaves the button's enabled state alone.
 */
package com.melrivik.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ButtonResetListener extends AnimatorListenerAdapter {
    final VoiceRecordButton button;

    ButtonResetListener(VoiceRecordButton voiceRecordButton) {
        this.button = voiceRecordButton;
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        button.expandAnimator = null;
    }
}
