/*
 * Rectangle edges as four public ints, each zero by default.
 */
package com.melrivik.android.cache.model.response;

public class Bounds {
    public int left,right,top,bottom;
}
