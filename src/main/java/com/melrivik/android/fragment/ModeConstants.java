package com.melrivik.android.fragment;

public interface ModeConstants {
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
}
