package com.melrivik.android.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melrivik.android.manager.service.common.ResultCallback;

/**
 * The audio play bar: slides up into its place to show, and down out of it to hide.
 * The callback hears at the end of the slide whether the bar is now showing.
 */
public class PlayControlBar extends FrameLayout {
    private static final long SLIDE_DURATION = 250;
    boolean hidden = true;
    boolean shown;

    public PlayControlBar(Context context) {
        this(context, null);
    }

    public PlayControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void show(ResultCallback<Boolean> callback) {
        if (shown) {
            return;
        }
        setVisibility(VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getHeight(), 0);
        animator.setDuration(SLIDE_DURATION);
        animator.addListener(new PlayBarShowListener(this));
        animator.addListener(new PlayBarAnimatorListener(this, callback, true));
        animator.start();
    }

    public void hide(ResultCallback<Boolean> callback) {
        if (hidden) {
            return;
        }
        hidden = true;
        shown = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), getHeight());
        animator.setDuration(SLIDE_DURATION);
        animator.addListener(new PlayBarAnimatorListener(this, callback, false));
        animator.start();
    }
}
