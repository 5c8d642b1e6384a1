package com.melrivik.android.widget;

public interface InputActionListener {
    void onConfirm();

    void onCancel();
}
