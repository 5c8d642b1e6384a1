// Stand-in for Spotlight (com.takusemba.spotlight): written from this app's callers, not the real library.
package com.takusemba.spotlight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Covers the activity's window with a coloured layer that has a hole around each target's anchor, and shows the
 * targets' overlays on it, until finish(). The layer takes the touches, so the screen under it waits.
 */
public class Spotlight {
    private final ViewGroup container;
    private final SpotlightView view;
    private final long duration;

    private Spotlight(Activity activity, Target[] targets, int backgroundColor, long duration) {
        container = (ViewGroup) activity.getWindow().getDecorView();
        view = new SpotlightView(activity, targets, backgroundColor);
        this.duration = duration;
    }

    /** Fades the layer in over the duration; each hole opens over its shape's duration. */
    public void start() {
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (duration > 0) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(duration);
        }
        view.openHoles();
    }

    /** Fades the layer out over the duration and takes it away. */
    public void finish() {
        if (duration > 0) {
            view.animate().alpha(0f).setDuration(duration).withEndAction(() -> container.removeView(view));
        } else {
            container.removeView(view);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Target[] targets = new Target[0];
        private int backgroundColor = 0xB3000000;
        private long duration = 1000L;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(Target... targets) {
            this.targets = targets;
            return this;
        }

        public Builder setBackgroundColorRes(int backgroundColorRes) {
            this.backgroundColor = ContextCompat.getColor(activity, backgroundColorRes);
            return this;
        }

        /** How long the layer takes to fade in or out, in milliseconds. */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(activity, targets, backgroundColor, duration);
        }
    }

    private static class SpotlightView extends FrameLayout {
        private final Target[] targets;
        private final int backgroundColor;
        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] anchorLocation = new int[2];
        private final int[] ownLocation = new int[2];

        SpotlightView(Context context, Target[] targets, int backgroundColor) {
            super(context);
            this.targets = targets;
            this.backgroundColor = backgroundColor;
            setWillNotDraw(false);
            setClickable(true);
            // Clearing the holes needs a layer of its own.
            setLayerType(LAYER_TYPE_HARDWARE, null);
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            for (Target target : targets) {
                addView(target.overlay);
            }
        }

        void openHoles() {
            for (Target target : targets) {
                if (target.shape.getDuration() > 0) {
                    target.openValue = 0f;
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(target.shape.getDuration());
                    animator.addUpdateListener(a -> {
                        target.openValue = (float) a.getAnimatedValue();
                        invalidate();
                    });
                    animator.start();
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            getLocationInWindow(ownLocation);
            for (Target target : targets) {
                target.anchor.getLocationInWindow(anchorLocation);
                float cx = anchorLocation[0] - ownLocation[0] + target.anchor.getWidth() / 2f;
                float cy = anchorLocation[1] - ownLocation[1] + target.anchor.getHeight() / 2f;
                target.shape.draw(canvas, cx, cy, target.openValue, holePaint);
            }
        }
    }
}
