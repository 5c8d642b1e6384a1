/*
 * Callback telling a listener the position of the chosen menu item.
 */
package com.melrivik.android.widget;

public interface OnMenuItemSelectedListener {
    void onIndexSelected(int position);
}
