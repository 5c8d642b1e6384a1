/*
 * Checks PinchImageView zooming and scrolling driven through PinchGestureListener. A first double
 * tap doubles the scale about the tapped point. Scrolling then stops at the image's edge and
 * returns false once it cannot move. A second double tap returns to the fitted view, where the
 * outer matrix is identity.
 */
package com.melrivik.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinchImageViewTest {

    @Test
    public void doubleTapZoomsAroundTheTapWithinTheEdgesAndBackToFit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinchImageView view = new PinchImageView(activity);
        // a 2:1 image fitted into a 400 x 400 view lies at y 100..300
        view.setImageDrawable(new BitmapDrawable(null, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        view.layout(0, 0, 400, 400);
        PinchGestureListener gestures = new PinchGestureListener(view);
        view.pinchMode = PinchImageView.PINCH_MODE_SCROLL;

        // Scale 2 about (100, 200) keeps that point fixed: 2·100 − 100 = 100 and 2·200 − 200 =
        // 200, giving translations −100 and −200. The fitted image at y 100..300 then spans
        // 0..400, exactly the view's height.
        gestures.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Idling the main looper for a second lets the zoom run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float[] values = new float[9];
        view.outerMatrix.getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(-100f, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(-200f, values[Matrix.MTRANS_Y], 0.5f);

        // scrolling stops at the image's left edge
        view.scrollBy(500f, 0f);
        // The fitted image starts at x 0, so its left edge sits at the translation. A 500 px move
        // from −100 would reach 400, but it is held at 0.
        view.outerMatrix.getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.5f);
        // At the edge a further scroll moves nothing and returns false.
        assertFalse(view.scrollBy(10f, 0f));

        gestures.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A double tap on the zoomed image goes back to the fitted state.
        assertEquals(new Matrix(), view.outerMatrix);
    }
}
