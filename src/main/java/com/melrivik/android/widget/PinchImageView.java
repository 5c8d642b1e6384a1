/*
 * Turns touches into zoom and scroll over an image that an inner matrix fits into the view.
 * onTouchEvent keeps a mode: one finger scrolls through scrollBy, a second finger starts a pinch
 * whose scale follows the finger distance, and lifting ends it with animateTo, which clamps the
 * scale and pulls the image back to the edges. onDraw combines the inner matrix with outerMatrix
 * on every draw and clips to maskRect when set. scrollBy and scale notify the pinch listeners and
 * invalidate after each change. doubleTap and fling are package-visible entry points that also
 * feed animators.
 */
package com.melrivik.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image view that zooms with two fingers and a double tap, scrolls and flings when zoomed in.
 * The image is fitted into the view (the inner matrix); {@link #outerMatrix} holds the zoom and scroll,
 * {@link #maskRect} an optional clip that {@link #zoomMaskTo} animates.
 */
public class PinchImageView extends AppCompatImageView {
    public static final int PINCH_MODE_FREE = 0;
    public static final int PINCH_MODE_SCROLL = 1;
    public static final int PINCH_MODE_SCALE = 2;
    /**
     * animateTo snaps the outer scale back into the range from 1 to this value; during a pinch the
     * scale may go past either end.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * doubleTap zooms to this scale from below it, and back to 1 from this scale or above.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Applied after the inner fitting matrix, so identity shows the image exactly as the inner
     * matrix fits it. scale() rebuilds it as a pure uniform scale plus a translation.
     */
    Matrix outerMatrix = new Matrix();
    RectF maskRect;
    /**
     * FREE while no finger is tracked, SCROLL after a first finger goes down, and SCALE from a
     * second finger until one of two lifts or the gesture ends.
     */
    int pinchMode = PINCH_MODE_FREE;
    /**
     * While this runs, ACTION_DOWN and ACTION_MOVE are ignored so a snap-back animation is not
     * disturbed; a new pointer still cancels it.
     */
    ValueAnimator scaleAnimator;
    OnClickListener clickListener;
    OnLongClickListener longClickListener;
    private ValueAnimator flingAnimator;
    private ValueAnimator maskAnimator;
    private final GestureDetector gestureDetector;
    private final List<PinchListener> pinchListeners = new ArrayList<>();
    private final PointF lastMovePoint = new PointF();
    // The image point (before the outer matrix) under the fingers, and the outer scale per finger distance
    private float[] scaleCenter = new float[2];
    private float scaleBase;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new PinchGestureListener(this));
    }

    /**
     * The click listeners are kept in fields, not passed to View. onTouchEvent consumes every
     * event without calling super, so View's own click handling never runs.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
    }

    public void addPinchListener(PinchListener listener) {
        pinchListeners.add(listener);
    }

    void notifyMatrixChanged() {
        // Iterates over a copy, so a listener that adds a listener during its callback causes no
        // ConcurrentModificationException.
        for (PinchListener listener : new ArrayList<>(pinchListeners)) {
            listener.onPinchImage(this);
        }
    }

    /**
     * Every transform needs a drawable with a positive intrinsic size and a laid-out view. Until
     * then the inner matrix stays identity, bounds stay empty, and gestures do nothing.
     */
    private boolean isReady() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    // The matrix that fits the image into the view
    private Matrix getInnerMatrix(Matrix out) {
        // Reset first, so a view that is not ready yields identity rather than whatever the passed
        // matrix held.
        out.reset();
        if (isReady()) {
            Drawable d = getDrawable();
            RectF image = ImageTransformUtils.obtainRectFromBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF view = ImageTransformUtils.obtainRectFromBounds(0, 0, getWidth(), getHeight());
            RectF fitted = ImageTransformUtils.obtainRect();
            ImageTransformUtils.computeDisplayRect(view, d.getIntrinsicWidth(), d.getIntrinsicHeight(), ScaleType.FIT_CENTER, fitted);
            // Maps the drawable's own rectangle onto the fitted rectangle; the obtained rectangles
            // are then handed back through recycleRect.
            ImageTransformUtils.setRectToRectMatrix(image, fitted, out);
            ImageTransformUtils.recycleRect(fitted);
            ImageTransformUtils.recycleRect(view);
            ImageTransformUtils.recycleRect(image);
        }
        return out;
    }

    // Where the image lies in the view under the given outer matrix
    private RectF getImageBound(Matrix outer, RectF out) {
        out.setEmpty();
        if (isReady()) {
            Matrix matrix = getInnerMatrix(ImageTransformUtils.obtainMatrix());
            // Inner first, then outer, the same order onDraw uses, so the bound matches the drawn
            // image.
            matrix.postConcat(outer);
            out.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(out);
            ImageTransformUtils.recycleMatrix(matrix);
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isReady()) {
            Matrix matrix = getInnerMatrix(ImageTransformUtils.obtainMatrix());
            matrix.postConcat(outerMatrix);
            // The image matrix is rebuilt on every draw, so a change in view size refits the image
            // without extra bookkeeping.
            setImageMatrix(matrix);
            ImageTransformUtils.recycleMatrix(matrix);
        }
        if (maskRect != null) {
            // The save and restore pair keeps the clip from outliving this draw.
            canvas.save();
            canvas.clipRect(maskRect);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /** Moves the image by the given distance as far as its edges allow; false when it cannot move. */
    boolean scrollBy(float xDiff, float yDiff) {
        if (!isReady()) {
            return false;
        }
        RectF bound = getImageBound(outerMatrix, ImageTransformUtils.obtainRect());
        // Example: a view 1000 wide and an image bound from -100 to 1500. A diff of 300 would pass
        // the left edge, so only 100 is returned. A diff of -600 would leave a gap at the right,
        // so 1000 - 1500 = -500 is returned.
        xDiff = limitScroll(xDiff, bound.left, bound.right, getWidth());
        yDiff = limitScroll(yDiff, bound.top, bound.bottom, getHeight());
        ImageTransformUtils.recycleRect(bound);
        // Nothing moved: no notification and no redraw.
        if (xDiff == 0 && yDiff == 0) {
            return false;
        }
        outerMatrix.postTranslate(xDiff, yDiff);
        notifyMatrixChanged();
        invalidate();
        return true;
    }

    private static float limitScroll(float diff, float start, float end, float size) {
        // An image no larger than the view on this axis does not scroll at all.
        if (end - start <= size) {
            return 0;
        }
        if (start + diff > 0) {
            return start < 0 ? -start : 0;
        }
        if (end + diff < size) {
            return end > size ? size - end : 0;
        }
        return diff;
    }

    void fling(float velocityX, float velocityY) {
        if (!isReady()) {
            return;
        }
        // Running animators are cancelled so the fling is the only one changing outerMatrix.
        cancelAnimators();
        // velocities are per second; the animator moves a sixtieth of it each frame
        flingAnimator = new FlingAnimator(this, velocityX / 60f, velocityY / 60f);
        flingAnimator.start();
    }

    /** Zooms in around the tapped point, or back to the fitted image when zoomed in already. */
    void doubleTap(float x, float y) {
        if (!isReady()) {
            return;
        }
        // Reads only the x scale, which holds because every change here scales both axes equally.
        float scale = ImageTransformUtils.getScale(outerMatrix)[0];
        float next = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
        Matrix target = ImageTransformUtils.obtainMatrixCopy(outerMatrix);
        // Example: at scale 1.5 the target scale is 2, so the matrix is post-scaled by about 1.33
        // around the tap. At scale 3 it is post-scaled by 1/3, back to the fitted image.
        target.postScale(next / scale, next / scale, x, y);
        animateTo(target);
        ImageTransformUtils.recycleMatrix(target);
    }

    /** Animates the clip of the image to the given rectangle (view coordinates). */
    public void zoomMaskTo(RectF mask, long duration) {
        if (maskAnimator != null) {
            maskAnimator.cancel();
        }
        // With no mask yet, the animation starts from the whole view.
        RectF start = maskRect != null ? maskRect : new RectF(0, 0, getWidth(), getHeight());
        maskAnimator = new RectAnimator(this, start, mask, duration);
        maskAnimator.start();
    }

    // Brings the scale into [1, MAX_SCALE] and the image back to the edges, then animates there
    private void animateTo(Matrix target) {
        float scale = ImageTransformUtils.getScale(target)[0];
        float fixed = Math.max(1f, Math.min(MAX_SCALE, scale));
        // Example: a target at scale 5 is post-scaled by 0.8 to reach 4, and one at 0.5 by 2 to
        // reach 1. Either way it scales around lastMovePoint, the last finger or pinch centre.
        target.postScale(fixed / scale, fixed / scale, lastMovePoint.x, lastMovePoint.y);
        RectF bound = getImageBound(target, ImageTransformUtils.obtainRect());
        // fitOffset centres an axis smaller than the view, or closes a gap at an edge. Example: in
        // a view 1000 wide, a bound from 100 to 700 is shifted by 500 - 400 = 100, to span 200 to
        // 800.
        target.postTranslate(fitOffset(bound.left, bound.right, getWidth()), fitOffset(bound.top, bound.bottom, getHeight()));
        ImageTransformUtils.recycleRect(bound);
        // Matrix.equals compares values. An already-fitted target starts no animator and leaves
        // any running one alone.
        if (!target.equals(outerMatrix)) {
            cancelAnimators();
            scaleAnimator = new MatrixAnimator(this, outerMatrix, target);
            scaleAnimator.start();
        }
    }

    private static float fitOffset(float start, float end, float size) {
        if (end - start < size) {
            return size / 2 - (start + end) / 2;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private void cancelAnimators() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pinchMode == PINCH_MODE_SCALE) {
                endScale();
            }
            pinchMode = PINCH_MODE_FREE;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // Two pointers at POINTER_UP means one of two fingers is lifting. The pinch ends and
            // the mode becomes FREE, so the remaining finger does not scroll until a new DOWN.
            // With three or more fingers, scaling goes on using pointers 0 and 1.
            if (pinchMode == PINCH_MODE_SCALE && event.getPointerCount() == 2) {
                endScale();
                pinchMode = PINCH_MODE_FREE;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A DOWN during a snap-back is ignored, so the mode stays FREE and later moves are
            // ignored too.
            if (scaleAnimator == null || !scaleAnimator.isRunning()) {
                cancelAnimators();
                pinchMode = PINCH_MODE_SCROLL;
                lastMovePoint.set(event.getX(), event.getY());
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Every extra finger restarts the pinch from the current positions of pointers 0 and
            // 1.
            cancelAnimators();
            pinchMode = PINCH_MODE_SCALE;
            startScale(event);
        } else if (action == MotionEvent.ACTION_MOVE && (scaleAnimator == null || !scaleAnimator.isRunning())) {
            if (pinchMode == PINCH_MODE_SCROLL) {
                // Moves by the distance since the last event, then stores the new point as the
                // next reference.
                scrollBy(event.getX() - lastMovePoint.x, event.getY() - lastMovePoint.y);
                lastMovePoint.set(event.getX(), event.getY());
            } else if (pinchMode == PINCH_MODE_SCALE && event.getPointerCount() > 1) {
                scale(event);
            }
        }
        // The detector sees every event after the mode handling; returning true keeps this view
        // receiving the rest of the gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void startScale(MotionEvent event) {
        float[] center = ImageTransformUtils.centerPoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        float distance = ImageTransformUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        // Outer scale per pixel of finger distance, so that scale() is scaleBase times the new
        // distance. Example: scale 1 at distance 200 gives 0.005; a distance of 400 then gives
        // scale 2.
        scaleBase = ImageTransformUtils.getScale(outerMatrix)[0] / distance;
        // The point before the outer matrix that lies under the fingers' centre, which scale()
        // keeps under the centre.
        scaleCenter = ImageTransformUtils.mapPointsInverse(center, outerMatrix);
    }

    // Keeps the image point under the fingers' centre while the scale follows their distance
    private void scale(MotionEvent event) {
        float[] center = ImageTransformUtils.centerPoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        float scale = scaleBase * ImageTransformUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        // Stored so that endScale's animateTo clamps around the fingers' last centre.
        lastMovePoint.set(center[0], center[1]);
        outerMatrix.setScale(scale, scale);
        // A point p maps to p·scale + center − scaleCenter·scale, so scaleCenter itself lands
        // exactly on the current centre.
        outerMatrix.postTranslate(center[0] - scaleCenter[0] * scale, center[1] - scaleCenter[1] * scale);
        notifyMatrixChanged();
        invalidate();
    }

    private void endScale() {
        // A copy, so the animation runs from the current outerMatrix to the clamped copy.
        Matrix target = ImageTransformUtils.obtainMatrixCopy(outerMatrix);
        animateTo(target);
        ImageTransformUtils.recycleMatrix(target);
    }
}
