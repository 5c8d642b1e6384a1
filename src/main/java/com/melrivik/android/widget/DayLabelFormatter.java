/*
 * Axis label formatter that turns an x value into the day text of the ChartModel at that index in
 * days.
 */
package com.melrivik.android.widget;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.melrivik.android.model.ChartModel;

import java.util.List;

class DayLabelFormatter extends ValueFormatter {

    final ChartView chartView;

    DayLabelFormatter(ChartView chartView, List days) {
        this.chartView = chartView;
        this.days = days;
    }

    final List days;

    @Override
    public String getFormattedValue(float value) {
        // The float is truncated to an index, so 2.7 reads days[2]; the value must fall inside the
        // list and each element must be a ChartModel.
        return ((ChartModel) this.days.get((int) value)).day;
    }
}
