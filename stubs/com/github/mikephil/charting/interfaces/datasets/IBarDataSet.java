// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    /** Whether bars are shaded from getGradientStartColor (bottom) to getGradientEndColor (top). */
    boolean hasGradient();

    int getGradientStartColor();

    int getGradientEndColor();
}
