/*
 * One config entry: its bounds, which ConfigCallback turns into a page, and its text.
 */
package com.melrivik.android.cache.model.response;

public class Option {
    public Bounds bounds;
    public String text;
}
