package com.melrivik.android.cache.model.response;

/**
 * Response entry; ConfigCallback reads only bounds when building each page.
 */
public class Option {
    public Rect2 bounds;
    public String text;
}
