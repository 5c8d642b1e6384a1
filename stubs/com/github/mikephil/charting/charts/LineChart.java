// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws each set as straight lines between its entries, with a circle on each and, if asked, the area below filled. */
public class LineChart extends Chart<LineData> implements LineDataProvider {
    private final Path linePath = new Path();
    private final Path fillPath = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            if (count == 0) {
                continue;
            }
            linePath.reset();
            // Each set is joined by straight segments, unlike MPAndroidChart, where a set's mode
            // can also draw cubic or stepped lines.
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = toPixelX(e.getX());
                float y = toPixelY(e.getY() * phaseY);
                if (i == 0) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                drawFill(canvas, set, count);
            }
            renderPaint.setStyle(Paint.Style.STROKE);
            renderPaint.setStrokeWidth(dp(set.getLineWidth()));
            renderPaint.setColor(set.getColor());
            canvas.drawPath(linePath, renderPaint);
            drawCircles(canvas, set, count);
        }
    }

    private void drawFill(Canvas canvas, ILineDataSet set, int count) {
        float fillY = toPixelY(set.getFillFormatter() == null ? axisLeft.getAxisMinimum()
                : set.getFillFormatter().getFillLinePosition(set, this));
        fillPath.set(linePath);
        fillPath.lineTo(toPixelX(set.getEntryForIndex(count - 1).getX()), fillY);
        fillPath.lineTo(toPixelX(set.getEntryForIndex(0).getX()), fillY);
        fillPath.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            canvas.save();
            canvas.clipPath(fillPath);
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            renderPaint.setStyle(Paint.Style.FILL);
            // The fill takes the set's line colour at a fixed alpha of 85, unlike MPAndroidChart,
            // where a set has its own fill colour and fill alpha (85 by default), set apart from
            // the line colour.
            renderPaint.setColor(set.getColor());
            renderPaint.setAlpha(85);
            canvas.drawPath(fillPath, renderPaint);
        }
    }

    private void drawCircles(Canvas canvas, ILineDataSet set, int count) {
        float radius = dp(set.getCircleRadius());
        renderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY() * phaseY);
            renderPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, renderPaint);
            if (set.isDrawCircleHoleEnabled()) {
                renderPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2, renderPaint);
            }
        }
    }
}
