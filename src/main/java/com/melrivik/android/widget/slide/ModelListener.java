/*
 * Told the new current model after each completed slide.
 */
package com.melrivik.android.widget.slide;

public interface ModelListener<T> {
    void onModelChanged(T currentModel);
}
