/*
 * Clears a ConstraintLayout's tag once an animation ends. The start callback is an empty override,
 * and the adapter reference is only stored.
 */
package com.melrivik.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

class ClearTagAnimatorListener extends AnimatorListenerAdapter {
    final ConstraintLayout layout;
    final QuestionDetailAdapter owner;

    ClearTagAnimatorListener(QuestionDetailAdapter questionDetailAdapter, ConstraintLayout constraintLayout) {
        this.owner = questionDetailAdapter;
        this.layout = constraintLayout;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        // This also runs after a cancel, because Animator calls onAnimationEnd after
        // onAnimationCancel, so the tag is cleared either way.
        this.layout.setTag(null);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator, boolean isReverse) {
    }
}
