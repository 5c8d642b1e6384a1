// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Draws each entry as a bar from zero to its value, in the set's colour or gradient. */
public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** With fitBars the x range takes in the whole of the first and last bars. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** This plain chart draws no bar shadows: this changes nothing. */
    public void setDrawBarShadow(boolean enabled) {
    }

    @Override
    protected float getXRangePadding() {
        return fitBars ? BAR_WIDTH / 2 : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = toPixelY(Math.max(0f, axisLeft.getAxisMinimum()));
        for (IBarDataSet set : mData.getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < count; i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = toPixelX(e.getX() - BAR_WIDTH / 2);
                float right = toPixelX(e.getX() + BAR_WIDTH / 2);
                float top = toPixelY(e.getY() * phaseY);
                if (set.hasGradient()) {
                    renderPaint.setShader(new LinearGradient(left, base, left, top,
                            set.getGradientStartColor(), set.getGradientEndColor(), Shader.TileMode.CLAMP));
                } else {
                    renderPaint.setShader(null);
                    renderPaint.setColor(set.getColor());
                }
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), renderPaint);
            }
        }
        renderPaint.setShader(null);
    }
}
