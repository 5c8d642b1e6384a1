/*
 * Fill formatter for the chart library that makes line fills reach down to the left axis's
 * minimum, whichever data set is being drawn.
 */
package com.melrivik.android.widget;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

class ChartFillFormatter implements IFillFormatter {

    final ChartView chartView;

    ChartFillFormatter(ChartView view) {
        this.chartView = view;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

        // The minimum is read on every call, so a changed axis range moves the fill edge too.
        return chartView.lineChart.getAxisLeft().getAxisMinimum();
    }
}
