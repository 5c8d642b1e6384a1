/*
 * Animator listener for ChatFragment. When the animator ends, it sets the fragment's animationDone
 * flag, clears its animating flag, and then reports true to an optional ResultCallback.
 */
package com.melrivik.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.melrivik.android.manager.service.common.ResultCallback;

class AnimationEndCallback extends AnimatorListenerAdapter {
    final ChatFragment fragment;
    final ResultCallback callback;

    AnimationEndCallback(ChatFragment chatFragment, ResultCallback resultCallback) {
        this.fragment = chatFragment;
        this.callback = resultCallback;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        // Both flags are updated before the callback runs, so code in the callback already sees
        // the animation as finished.
        fragment.animationDone = true;
        fragment.animating = false;
        // The callback may be null; in that case only the two fragment flags change.
        if (callback != null) {
            callback.onResult(true, null);
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
    }
}
