/*
 * Reacts to a ChatInputEditText fold animation, swapping in the minimise-screen icon when it
 * starts. When it ends, it moves the cursor to the end, clears the animating and expanded flags,
 * and notifies the height listener.
 */
package com.melrivik.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.melrivik.android.R;

class ChatInputAnimatorListener extends AnimatorListenerAdapter {
    final ChatInputEditText text;

    ChatInputAnimatorListener(ChatInputEditText text) {
        this.text = text;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (text.foldView != null) {
            text.foldView.setImageResource(R.drawable.icon_minimumscreen);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        text.moveCursorToEnd();
        text.animating = false;
        text.expanded = false;
        // The flags are cleared before onFinished runs, so the listener sees the collapsed, idle
        // state.
        if (text.heightChangeListener != null) {
            text.heightChangeListener.onFinished();
        }
    }
}
