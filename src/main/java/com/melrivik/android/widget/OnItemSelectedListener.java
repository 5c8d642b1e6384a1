package com.melrivik.android.widget;

public interface OnItemSelectedListener {
    void onPageChanged(int index);
}
