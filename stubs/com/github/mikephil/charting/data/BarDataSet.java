// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private boolean gradient;
    private int gradientStartColor;
    private int gradientEndColor;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Shades each bar from startColor at its foot to endColor at its top. */
    public void setGradientColor(int startColor, int endColor) {
        gradient = true;
        gradientStartColor = startColor;
        gradientEndColor = endColor;
    }

    @Override
    public boolean hasGradient() {
        return gradient;
    }

    @Override
    public int getGradientStartColor() {
        return gradientStartColor;
    }

    @Override
    public int getGradientEndColor() {
        return gradientEndColor;
    }
}
