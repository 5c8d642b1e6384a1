/*
 * Three integer mode values, 1, 2 and 3, shared by any class that uses this interface.
 */
package com.melrivik.android.fragment;

public interface ModeConstants {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_THIRD = 3;
}
