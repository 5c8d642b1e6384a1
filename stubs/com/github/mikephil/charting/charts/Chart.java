// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * A plain chart View: it keeps its data and axes, and draws the axes' grid lines and labels (through their
 * formatters) around a content area in which the subclass draws the data. It has no touch, zoom, highlight,
 * description or legend.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final ComponentBase description = new ComponentBase();
    private final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected final RectF content = new RectF();
    protected final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path gridPath = new Path();
    /** How much of the data the running animation shows: along x, and of the y values (1 when none runs). */
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setTextSize(dp(10));
        labelPaint.setColor(Color.DKGRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(1) / 2);
        gridPaint.setColor(Color.LTGRAY);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Takes the data; it shows at the next invalidate(). */
    public void setData(T data) {
        mData = data;
    }

    public void animateX(int durationMillis) {
        animatePhase(true, durationMillis);
    }

    public void animateY(int durationMillis) {
        animatePhase(false, durationMillis);
    }

    private void animatePhase(boolean alongX, int durationMillis) {
        if (durationMillis <= 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            if (alongX) {
                phaseX = (float) a.getAnimatedValue();
            } else {
                phaseY = (float) a.getAnimatedValue();
            }
            invalidate();
        });
        animator.start();
    }

    // This plain chart has no touch, zoom, value labels, bar shadows or grid background: these options change nothing.

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /** How far the x range reaches past the first and last entries. */
    protected float getXRangePadding() {
        return 0f;
    }

    protected float toPixelX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    protected float toPixelY(AxisBase axis, float y) {
        return content.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
    }

    protected float toPixelY(float y) {
        return toPixelY(axisLeft, y);
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, this stub leaves the view blank, whereas the library writes its
        // no-data text there.
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        xAxis.calculate(mData.getXMin() - getXRangePadding(), mData.getXMax() + getXRangePadding());
        // Both y axes take the range of all the data sets here, whereas the library gives each
        // axis only the sets that depend on it.
        axisLeft.calculate(mData.getYMin(), mData.getYMax());
        axisRight.calculate(mData.getYMin(), mData.getYMax());
        float offset = dp(6);
        float textHeight = labelPaint.getTextSize();
        // Any position but BOTTOM puts the labels above the content here, whereas the library also
        // has positions that draw the labels on both edges or inside the content.
        boolean bottomLabels = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        // Half a text height above and below, so that the top and bottom y labels are not cut.
        content.set(getPaddingLeft() + offset + labelsWidth(axisLeft),
                getPaddingTop() + offset + textHeight / 2 + (xAxis.isEnabled() && !bottomLabels ? textHeight + offset : 0),
                getWidth() - getPaddingRight() - offset - labelsWidth(axisRight),
                getHeight() - getPaddingBottom() - offset - textHeight / 2 - (xAxis.isEnabled() && bottomLabels ? textHeight + offset : 0));
        drawYAxis(canvas, axisLeft, true, offset);
        drawYAxis(canvas, axisRight, false, offset);
        drawXAxis(canvas, bottomLabels, offset);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
    }

    private float labelsWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0;
        }
        float width = 0;
        for (float value : axis.getLabelValues()) {
            width = Math.max(width, labelPaint.measureText(axis.getFormattedLabel(value)));
        }
        return width + dp(6);
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (!axis.isDrawGridLinesEnabled()) {
            return;
        }
        gridPaint.setPathEffect(axis.getGridDashPathEffect());
        gridPath.reset();
        gridPath.moveTo(x1, y1);
        gridPath.lineTo(x2, y2);
        canvas.drawPath(gridPath, gridPaint);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left, float offset) {
        if (!axis.isEnabled()) {
            return;
        }
        labelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? content.left - offset : content.right + offset;
        float textMiddle = (labelPaint.descent() + labelPaint.ascent()) / 2;
        for (float value : axis.getLabelValues()) {
            float y = toPixelY(axis, value);
            drawGridLine(canvas, axis, content.left, y, content.right, y);
            canvas.drawText(axis.getFormattedLabel(value), x, y - textMiddle, labelPaint);
        }
    }

    private void drawXAxis(Canvas canvas, boolean bottomLabels, float offset) {
        if (!xAxis.isEnabled()) {
            return;
        }
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float y = bottomLabels ? content.bottom + offset - labelPaint.ascent() : content.top - offset - labelPaint.descent();
        gridPaint.setPathEffect(null);
        // The x axis line is always drawn when the x axis is enabled, in the grid paint, and the y
        // axes get no axis line at all, whereas the library draws each axis line only as that
        // axis's own line settings ask.
        canvas.drawLine(content.left, bottomLabels ? content.bottom : content.top,
                content.right, bottomLabels ? content.bottom : content.top, gridPaint);
        for (float value : xAxis.getLabelValues()) {
            float x = toPixelX(value);
            drawGridLine(canvas, xAxis, x, content.top, x, content.bottom);
            canvas.drawText(xAxis.getFormattedLabel(value), x, y, labelPaint);
        }
    }
}
