/*
 * Animator listener that, when the animation ends, hides the chat fragment's animated view with
 * GONE and clears that view's tag; the start of the animation is ignored.
 */
package com.melrivik.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ViewHidingAnimatorListener extends AnimatorListenerAdapter {

    final ChatFragment fragment;

    ViewHidingAnimatorListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.fragment.animatedView.setVisibility(View.GONE);
        this.fragment.animatedView.setTag(null);
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
