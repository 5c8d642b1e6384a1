/*
 * Animation listener that, when an animation ends, clears the owning ChatFragment's animating and
 * sending flags and then reports success to an optional ResultCallback.
 */
package com.melrivik.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.melrivik.android.manager.service.common.ResultCallback;

class AnimatorEndListener extends AnimatorListenerAdapter {

	AnimatorEndListener(final ChatFragment ownerFragment, final ResultCallback completeCallback) {
		this.owner = ownerFragment;
		this.listener = completeCallback;
    }

	@Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
	public void onAnimationStart(Animator animator) {
    }

    @Override
	public void onAnimationEnd(Animator animator) {
        owner.isAnimating = false;
        owner.isSending = false;
		// The callback may be null. The flags are cleared first, so the fragment is already idle
		// when the callback runs.
		if (this.listener != null) {
			this.listener.onResult(true, null);
        }
    }
	final ChatFragment owner;
	final ResultCallback listener;
}
