/*
 * Callback that receives the PinchImageView on which a pinch happened.
 */
package com.melrivik.android.widget;

public interface PinchListener {
    void onPinchImage(PinchImageView imageView);
}
