/*
 * Passes the end of a play-bar animation to an optional ResultCallback. It hands over the showing
 * flag fixed at construction, so the caller learns which direction finished, and it ignores the
 * start event.
 */
package com.melrivik.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.melrivik.android.manager.service.common.ResultCallback;

class PlayBarAnimatorListener extends AnimatorListenerAdapter {

    final PlayControlBar bar;
    /**
     * May be null, in which case the end of the animation is not reported.
     */
    final ResultCallback endCallback;
    final boolean showing;

    PlayBarAnimatorListener(PlayControlBar bar, ResultCallback endCallback, boolean showing) {
        this.bar = bar;
        this.endCallback = endCallback;
        this.showing = showing;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (endCallback != null) {
            endCallback.onResult(showing, null);
        }
    }
}
