/*
 * Animator listener that, once an animation ends, clears the button's shrinkAnimator reference and
 * enables the button again.
 */
package com.melrivik.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ButtonEnableListener extends AnimatorListenerAdapter {
    final VoiceRecordButton button;

    ButtonEnableListener(VoiceRecordButton voiceRecordButton) {
        this.button = voiceRecordButton;
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        // Cleared before re-enabling, so shrinkAnimator is already null by the time the button
        // accepts input again.
        button.shrinkAnimator = null;
        button.setEnabled(true);
    }
}
