package com.melrivik.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ViewHidingAnimatorListener extends AnimatorListenerAdapter {

    final ChatFragment facade;

    ViewHidingAnimatorListener(ChatFragment chatFragment) {
        this.facade = chatFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.facade.animatedView.setVisibility(8);
        this.facade.animatedView.setTag(null);
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
