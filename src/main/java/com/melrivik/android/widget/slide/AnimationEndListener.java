/*
 * Ends a slide by swapping the current and incoming pages, then clears the animating flag so
 * SlideLayout accepts the next slide.
 */
package com.melrivik.android.widget.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
    final SlideLayout layout;

    AnimationEndListener(SlideLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        layout.swapLayouts();
        layout.animating = false;
    }
}
