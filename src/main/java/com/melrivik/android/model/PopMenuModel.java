/*
 * Pairs two int resource ids: one for the menu item and one for its text.
 */
package com.melrivik.android.model;

public class PopMenuModel {
    public int menuResId;
    public int textResId;

    public PopMenuModel(int menuResId, int textResId) {
        this.menuResId = menuResId;
        this.textResId = textResId;
    }
}
