/*
 * Asks whether a neighbour exists, and starts sliding out or in.
 */
package com.melrivik.android.widget.slide;

public interface PrepareListener {
    boolean hasNext();

    boolean hasPrevious();

    void onSlideOut();

    void onSlideIn();
}
