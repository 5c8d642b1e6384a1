/*
 * Draws an animated blob as recording feedback. It is a ring of five base points on a circle of
 * currentRadius, alternating with five wave points whose distance from the center, pointOffsets,
 * bounces between baseOffset and baseUpperLimit. startAnimation runs a main-looper frame loop that
 * moves the wave points and redraws. onDraw rotates the ring, places the eleven points and hands
 * them to WavePathDrawer, which smooths them into a filled closed path. setVolumeLevel shifts the
 * radius, the band and every wave point by the same amount, and onMeasure puts the radius and the
 * wave points back to baseOffset.
 */
package com.melrivik.android.widget.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.melrivik.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class RecordWaveView extends View {

    /**
     * Five sectors of sectorAngle 72° each cover the full 360°, and each sector gives one base
     * point and one wave point.
     */
    private final int pointCount = 5;


    /**
     * Inner edge of the band the wave points move in; computeGeometry copies it into
     * currentRadius.
     */
    private float baseOffset = 0F;

    /**
     * Outer edge of that band, kept 4dp above baseOffset because setVolumeLevel moves both edges
     * by the same amount.
     */
    private float baseUpperLimit = 0F;

    /**
     * Growth stops once baseUpperLimit has reached this 68dp value.
     */
    private float maxBaseLimit = 0F;

    /**
     * Shrinking stops once baseOffset is back down at this 32dp value.
     */
    private float minBaseOffset = 0F;

    /**
     * Degrees between neighbouring base points; each wave point sits half a sector, 36°, further
     * on.
     */
    int sectorAngle = 72;

    Random random = new Random();

    /**
     * Radius of the base points; after onMeasure it equals baseOffset, and setVolumeLevel moves it
     * together with baseOffset.
     */
    private float currentRadius = 0F;

    /**
     * Ring rotation in degrees, advanced by 0.5 on every onDraw call, so extra redraws caused by
     * setVolumeLevel also speed up the spin.
     */
    private float rotation = 0F;

    /**
     * Per wave point: its distance from the center and its signed step in pixels per frame,
     * indexed by sector.
     */
    private final float[] pointOffsets;
    private final float[] pointSpeeds;

    private final WavePathDrawer pathDrawer;

    /**
     * Eleven reused points filled by onDraw: base and wave points alternating, plus a closing copy
     * of the first.
     */
    private final List<PointF> points;

    private int centerX = 0;

    private int centerY = 0;

    /**
     * What code of the only message the frame loop sends to itself.
     */
    private final int frameMessage = 1;

    private int maxVolume = 10;

    /**
     * Maps volume to a target radius of 36dp plus up to 28dp in integer math: volume 5 gives 36 +
     * 5*28/10 = 50dp, and any volume above maxVolume counts as maxVolume.
     */
    public void setVolumeLevel(int volume) {
        int targetRadiusDp = 36 + (Math.min(volume, maxVolume) * 28) / maxVolume;
        float targetRadius = CommonUtils.dpToPx(getContext(), targetRadiusDp);

        float radiusChange = 0;

        // After onMeasure currentRadius equals baseOffset, so each growth step is capped at the
        // 4dp band width. From the start state (radius 32dp, band 32 to 36dp) a 50dp target grows
        // the radius to 36dp with band 36 to 40dp, and each further call adds another 4dp.
        if (targetRadius > currentRadius) {
            if (baseUpperLimit >= maxBaseLimit) {
                // 已达到最大限制，不再增加
                return;
            }

            radiusChange = targetRadius - currentRadius;
            // 如果目标值超过上限，只增加到上限
            if (targetRadius > baseUpperLimit) {
                radiusChange = baseUpperLimit - currentRadius;
            }

            if (radiusChange <= 0) {
                return;
            }

            currentRadius += radiusChange;
            baseOffset += radiusChange;
            baseUpperLimit += radiusChange;
        } else if (targetRadius < currentRadius) {
            if (baseOffset <= minBaseOffset) {
                return;
            }

            // 逐步缩小，每次1px
            radiusChange = -1F;
            currentRadius += radiusChange;
            baseOffset += radiusChange;
            baseUpperLimit += radiusChange;
        } else {
            // 目标值等于当前值，无需调整
            return;
        }

        // 同步调整所有点的偏移量
        for (int i = 0; i < pointOffsets.length; i++) {
            pointOffsets[i] += radiusChange;
        }

        // postInvalidate, unlike invalidate, may also be called from a thread other than the UI
        // thread.
        postInvalidate();
    }


    public RecordWaveView(Context context) {
        super(context);
        points = new ArrayList<>(pointCount * 2);
        pathDrawer = new WavePathDrawer();
        pointOffsets = new float[pointCount];
        pointSpeeds = new float[pointCount];
        initialize();
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        points = new ArrayList<>(pointCount * 2);
        pathDrawer = new WavePathDrawer();
        pointOffsets = new float[pointCount];
        pointSpeeds = new float[pointCount];
        initialize();
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        points = new ArrayList<>(pointCount * 2);
        pathDrawer = new WavePathDrawer();
        pointOffsets = new float[pointCount];
        pointSpeeds = new float[pointCount];
        initialize();
    }

    private void initialize() {
        baseUpperLimit = CommonUtils.dpToPx(getContext(), 36);
        baseOffset = CommonUtils.dpToPx(getContext(), 32);
        maxBaseLimit = CommonUtils.dpToPx(getContext(), 68);
        minBaseOffset = CommonUtils.dpToPx(getContext(), 32);
        // Even-index wave points start moving outward and odd ones inward, at 1 or 2 px per frame,
        // so neighbouring peaks move against each other.
        for (int i = 0; i < pointSpeeds.length; i++) {
            if (i % 2 == 0) {
                pointSpeeds[i] = random.nextInt(2) + 1;
            } else {
                pointSpeeds[i] = (random.nextInt(2) + 1) * -1;
            }
        }

        points.clear();
        // pointCount * 2 + 1 = 11 points: one base and one wave point per sector plus the closing
        // point.
        for (int i = 0; i < (pointCount * 2 + 1); i++) {
            points.add(new PointF());
        }

    }


    /**
     * Moves every wave point one step. When the next step would reach or cross either band edge,
     * the direction flips and a fresh speed of 1 or 2 px is drawn. Example: offset 111, speed +2
     * and upper edge 112 give 113, so the speed becomes -1 or -2 before the step is applied. Odd
     * points starting at baseOffset flip outward on their first step.
     */
    private void advanceWaves() {
        for (int i = 0; i < pointOffsets.length; i++) {
            float newPosition = pointOffsets[i] + pointSpeeds[i];

            if (newPosition >= baseUpperLimit || newPosition <= baseOffset) {

                pointSpeeds[i] *= -1;
                int randomSpeed = random.nextInt(2) + 1;
                if (pointSpeeds[i] < 0) {
                    randomSpeed = randomSpeed * -1;
                }
                pointSpeeds[i] = randomSpeed;
            }

            pointOffsets[i] += pointSpeeds[i];
        }
    }


    /**
     * Frame loop on the main thread: each message advances the waves, redraws, and schedules the
     * next message 64 ms later (about 15 frames per second), until stopAnimation removes the
     * pending one.
     */
    private final Handler frameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            advanceWaves();
            invalidate();
            frameHandler.sendEmptyMessageDelayed(frameMessage, 64);
        }
    };

    /**
     * The center is the middle of the top-left square whose side is the smaller dimension: a
     * 200x300 view gives center (100, 100).
     */
    private void computeGeometry() {
        int minDimension = Math.min(getMeasuredWidth(), getMeasuredHeight());
        currentRadius = baseOffset;
        centerX = minDimension / 2;
        centerY = minDimension / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass puts the radius and all wave points back to baseOffset.
        resetWave();
    }

    private void resetWave() {
        computeGeometry();
        Arrays.fill(pointOffsets, baseOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Wraps to 0.5 rather than 0 once past 360°.
        rotation = (float) (rotation + 0.5);
        if (rotation > 360) {
            rotation = 0.5F;
        }
        float startAngle = rotation;
        //确定点的位置
        int pointIndex = 0;
        for (int i = 0; i < pointOffsets.length; i++) {
            // rad is the base point angle and rottedRad is half a sector further, where the wave
            // point goes. With rotation 0.5 the base points lie at 0.5°, 72.5°, 144.5° and so on,
            // and the wave points at 36.5°, 108.5° and so on.
            double rad = ((startAngle * Math.PI) / 180);
            double rottedRad =
                    (((startAngle + sectorAngle / 2.0F) * Math.PI) / 180);
            float baseX =
                    (float) (centerX + (currentRadius * Math.cos(rad)));
            float baseY =
                    (float) (centerY + (currentRadius * Math.sin(rad)));
            points.get(pointIndex).x = baseX;
            points.get(pointIndex).y = baseY;
            pointIndex++;
            float offsetX =
                    (float) (centerX + (pointOffsets[i] * Math.cos(rottedRad)));
            float offsetY =
                    (float) (centerY + (pointOffsets[i] * Math.sin(rottedRad)));
            points.get(pointIndex).x = offsetX;
            points.get(pointIndex).y = offsetY;
            pointIndex++;
            startAngle += sectorAngle;
        }
        //最后一个点连接第一个点，形成闭环
        points.get(points.size() - 1).x = points.get(0).x;
        points.get(points.size() - 1).y = points.get(0).y;
        pathDrawer.updatePath(points);
        pathDrawer.draw(canvas);
    }

    public void startAnimation() {
        // Clearing first keeps repeated starts from running two frame loops at once.
        stopAnimation();
        frameHandler.sendEmptyMessage(frameMessage);
    }

    public void stopAnimation() {
        frameHandler.removeMessages(frameMessage);
    }

}
