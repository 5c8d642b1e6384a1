/*
 * Callback that reports one selected int value to its implementer.
 */
package com.melrivik.android.fragment;

public interface IntSelectionListener {
    void onSelected(int i);
}
