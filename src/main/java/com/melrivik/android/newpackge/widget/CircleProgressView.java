/*
 * Draws a progress ring: a light full circle as the track, with an arc over it whose length is
 * progress out of max. Each setter stores its value and calls invalidate so onDraw repaints. The
 * color and rotation setters also rebuild the gradient shader. onSizeChanged fits a square ring
 * into the padded area and then rebuilds the shader, because the gradient's center comes from the
 * ring's bounds.
 */
package com.melrivik.android.newpackge.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A ring that shows progress / max as an arc from the top, painted with a sweep gradient.
 */
public class CircleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int max = 100;
    private int progress;
    private boolean clockWise = true;
    private float[] colorPositions;
    /**
     * Two equal colors give a solid arc until setProgressColor is called. A null colorPositions
     * lets SweepGradient space the colors evenly.
     */
    private int[] progressColors = {0xFF3F7BF6, 0xFF3F7BF6};
    private int shaderRotateDegree;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A 6 dp stroke in pixels, shared by the track and the arc.
        float ringWidth = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(Color.parseColor("#FFE8ECF2"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setClockWise(boolean clockWise) {
        this.clockWise = clockWise;
        invalidate();
    }

    public void setProgressColor(float[] positions, int[] colors) {
        this.colorPositions = positions;
        this.progressColors = colors;
        updateShader();
        invalidate();
    }

    public void setShaderRotateDegree(int degree) {
        this.shaderRotateDegree = degree;
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect is inset by half the stroke so the stroke, which is centered on the oval's
        // edge, stays inside the view. Example: a 200x100 view with no padding and an 18 px stroke
        // gives size 100, left 50, top 0, and a ring rect from 59,9 to 141,91.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        ringRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        updateShader();
    }

    private void updateShader() {
        // Before the first layout the rect is empty, so the shader waits; onSizeChanged calls this
        // again once bounds exist.
        if (ringRect.isEmpty()) {
            return;
        }
        SweepGradient gradient = new SweepGradient(ringRect.centerX(), ringRect.centerY(), progressColors, colorPositions);
        Matrix matrix = new Matrix();
        // SweepGradient starts its colors at three o'clock; the matrix turns that start by
        // shaderRotateDegree around the ring's center.
        matrix.setRotate(shaderRotateDegree, ringRect.centerX(), ringRect.centerY());
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
    }

    // The arc's share of the ring, 0 to 360 degrees
    float getSweepAngle() {
        // A max of zero or less would divide by zero, so no arc is drawn.
        if (max <= 0) {
            return 0;
        }
        // Progress is clamped to 0..max. Example: max 100 and progress 25 give 90 degrees;
        // progress 150 gives 360.
        return 360f * Math.max(0, Math.min(progress, max)) / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(ringRect, trackPaint);
        float sweep = getSweepAngle();
        if (sweep > 0) {
            // -90 degrees is twelve o'clock; a negative sweep draws the arc counterclockwise.
            canvas.drawArc(ringRect, -90, clockWise ? sweep : -sweep, false, progressPaint);
        }
    }
}
