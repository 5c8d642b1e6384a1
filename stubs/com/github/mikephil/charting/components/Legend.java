// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain chart written from this app's callers, not the real library.
package com.github.mikephil.charting.components;

/** The legend (this plain chart draws none). */
public class Legend extends ComponentBase {
    public enum LegendForm {
        DEFAULT, NONE
    }
}
