package com.melrivik.android.cache.model.response;

/**
 * Response text together with its bounding rectangle.
 */
public class Label {
    public Rect2 bounds;
    public String text;
}
