/*
 * Animates PinchImageView.maskRect from a start rectangle to an end rectangle. It interpolates the
 * four edges linearly with the animated fraction and redraws the view on every frame.
 */
package com.melrivik.android.widget;

import android.animation.ValueAnimator;
import android.graphics.RectF;

class RectAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    final PinchImageView view;

    public RectAnimator(PinchImageView view, RectF start, RectF end, long duration) {
        this.view = view;

        setFloatValues(0, 1);
        setDuration(duration);
        addUpdateListener(this);

        // Edges are copied here, so later changes to start or end have no effect; field
        // initializers have already created the arrays.
        startValues[0] = start.left;
        startValues[1] = start.top;
        startValues[2] = start.right;
        startValues[3] = start.bottom;

        endValues[0] = end.left;
        endValues[1] = end.top;
        endValues[2] = end.right;
        endValues[3] = end.bottom;
    }

    private float[] startValues = new float[4];
    private float[] endValues = new float[4];
    private float[] currentValues = new float[4];


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        float value = (float) animation.getAnimatedValue();

        for (int i = 0; i < 4; i++) {
            // With left going from 0 to 100, a fraction of 0.25 gives 25.
            currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * value;
        }

        // Created on first use and reused afterwards, so later frames allocate nothing.
        if (view.maskRect == null) {
            view.maskRect = new RectF();
        }
        view.maskRect.set(currentValues[0], currentValues[1], currentValues[2], currentValues[3]);

        view.invalidate();
    }
}
