/*
 * Holds one chart point: a day label and its int value, both public mutable fields.
 */
package com.melrivik.android.model;

public class ChartModel {
    public String day;
    public int value;

    public ChartModel(String day, int value) {
        this.day = day;
        this.value = value;
    }

    public ChartModel() {}
}
