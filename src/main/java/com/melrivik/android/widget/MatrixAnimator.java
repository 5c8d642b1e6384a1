/*
 * Animates PinchImageView.outerMatrix from a start matrix to an end matrix. On every frame it
 * interpolates all nine entries linearly with the animated fraction, then notifies the view of the
 * change and redraws it.
 */
package com.melrivik.android.widget;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    final PinchImageView view;

    public MatrixAnimator(PinchImageView view, Matrix start, Matrix end) {
        this(view, start, end, 200);
    }

    public MatrixAnimator(PinchImageView view, Matrix start, Matrix end, long duration) {
        this.view = view;

        setFloatValues(0, 1);
        setDuration(duration);
        addUpdateListener(this);
        // The matrices are copied into arrays here, so later changes to start or end have no
        // effect. The arrays already exist because field initializers run before this body.
        start.getValues(startValues);
        end.getValues(endValues);
    }

    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private float[] currentValues = new float[9];


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();

        for (int i = 0; i < 9; i++) {
            // At fraction 0.5, a scale entry going from 1 to 3 becomes 2.
            currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * value;
        }

        view.outerMatrix.setValues(currentValues);
        view.notifyMatrixChanged();
        view.invalidate();
    }
}
