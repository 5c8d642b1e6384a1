/*
 * Callback that receives a ChartView together with the isThirtyDay flag.
 */
package com.melrivik.android.widget;

public interface OnChartUpdatedListener {
    void onChartUpdated(ChartView view, boolean isThirtyDay);
}
