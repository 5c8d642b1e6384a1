// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with a colour. */
public abstract class DataSet<E extends Entry> implements IDataSet<E> {
    protected final List<E> values;
    private int color = 0xFF5B8FF9;

    /** The label names the set in a legend, which this plain chart does not draw. */
    public DataSet(List<E> values, String label) {
        this.values = values == null ? new ArrayList<E>() : values;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // This plain chart draws no value labels, icons or legend: these options change nothing.

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setForm(Legend.LegendForm form) {
    }
}
