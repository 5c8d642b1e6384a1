/*
 * Gesture callbacks for PinchImageView. Flings and double taps are forwarded only in their
 * matching pinch mode and only while no scale animation is running. Long presses and confirmed
 * single taps go to the view's listeners.
 */
package com.melrivik.android.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PinchGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PinchImageView pinchImageView;

    PinchGestureListener(PinchImageView pinchImageView) {
        this.pinchImageView = pinchImageView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (pinchImageView.pinchMode == PinchImageView.PINCH_MODE_FREE && (pinchImageView.scaleAnimator == null || !pinchImageView.scaleAnimator.isRunning())) {
            pinchImageView.fling(velocityX, velocityY);
        }
        // Returns true even when the fling is ignored, so the detector still treats it as
        // consumed.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (pinchImageView.longClickListener != null) {
            pinchImageView.longClickListener.onLongClick(pinchImageView);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (pinchImageView.pinchMode == PinchImageView.PINCH_MODE_SCROLL && (pinchImageView.scaleAnimator == null || !pinchImageView.scaleAnimator.isRunning())) {
            pinchImageView.doubleTap(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (pinchImageView.clickListener != null) {
            pinchImageView.clickListener.onClick(pinchImageView);
        }
        return true;
    }
}
