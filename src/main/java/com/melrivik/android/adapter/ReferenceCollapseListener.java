package com.melrivik.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * When the collapse animation of the reference view ends, hides the view,
 * updates the toggle label and clears the running-animation tag.
 */
class ReferenceCollapseListener extends AnimatorListenerAdapter {

	final QuestionDetailAdapter owner;

	final ConstraintLayout layout;

	final BaseViewHolder holder;

	/**
	 * Constructor
	 *
	 * @param owner  ReferenceCollapseListener's owner
	 * @param layout The ConstraintLayout to hide
	 * @param holder BaseViewHolder instance of the layout
	 */
	ReferenceCollapseListener(QuestionDetailAdapter owner,
							  ConstraintLayout layout,
							  BaseViewHolder holder) {
		super();
		this.owner = owner;
		this.layout = layout;
		this.holder = holder;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		layout.setVisibility(View.GONE);
		owner.updateReferenceLabel(holder, layout);
		layout.setTag(null);
	}

	@Override
	public void onAnimationStart(Animator animation, boolean isReverse) {
		// Nothing to do when the animation starts.
	}
}
