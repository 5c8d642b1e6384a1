/*
 * Runs a fling on a PinchImageView. On each animation frame it scrolls the view by the current
 * velocity and then cuts that velocity by 10%. It cancels itself once the view can no longer
 * scroll or the speed drops below 1.
 */
package com.melrivik.android.widget;

import android.animation.ValueAnimator;

class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    final PinchImageView pinchImageView;

    public FlingAnimator(PinchImageView view, float velocityX, float velocityY) {
        pinchImageView = view;

        setFloatValues(0, 1);
        // The very long duration only keeps frames coming; the fling actually ends through the
        // cancel call below.
        setDuration(1000000);
        addUpdateListener(this);
        velocity = new float[]{velocityX, velocityY};
    }

    private float[] velocity;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        boolean result = pinchImageView.scrollBy(velocity[0], velocity[1]);

        // Velocity is applied per frame, not per second: a speed of 1000 falls below 1 after 66
        // frames.
        velocity[0] *= 0.9f;
        velocity[1] *= 0.9f;

        // 避免多余的刷新
        boolean nearlyStopped = ImageTransformUtils.distance(0f, 0f, velocity[0], velocity[1]) < 1f;

        if (!result || nearlyStopped) {
            animation.cancel();
        }
    }
}
