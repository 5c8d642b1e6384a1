// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
