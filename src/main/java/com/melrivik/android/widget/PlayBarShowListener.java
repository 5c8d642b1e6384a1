/*
 * Marks the PlayControlBar as shown and not hidden as soon as its show animation starts, rather
 * than when it ends.
 */
package com.melrivik.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PlayBarShowListener extends AnimatorListenerAdapter {

    final PlayControlBar bar;

    PlayBarShowListener(PlayControlBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bar.hidden = false;
        bar.shown = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
