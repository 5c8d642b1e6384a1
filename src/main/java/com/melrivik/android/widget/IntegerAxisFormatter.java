/*
 * Axis formatter that truncates values toward zero, so 3.9 shows as "3" and -1.5 as "-1".
 */
package com.melrivik.android.widget;

import com.github.mikephil.charting.formatter.ValueFormatter;

class IntegerAxisFormatter extends ValueFormatter {

    final ChartView chartView;

    IntegerAxisFormatter(ChartView view) {
        this.chartView = view;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf((int) value);
    }
}
