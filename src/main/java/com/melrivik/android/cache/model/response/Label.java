/*
 * A piece of text with its bounds, both public.
 */
package com.melrivik.android.cache.model.response;

public class Label {
    public Bounds bounds;
    public String text;
}
