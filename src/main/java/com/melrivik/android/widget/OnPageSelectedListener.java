package com.melrivik.android.widget;

public interface OnPageSelectedListener {
    void onIndexSelected(int position);
}
