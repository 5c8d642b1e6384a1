// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.interfaces.dataprovider;

/** The line chart handed to a fill formatter (this app's formatter asks nothing of it). */
public interface LineDataProvider {
}
