/*
 * Checks that a drawable given to TextDrawable in code gets square bounds of 20 dp once the view
 * is measured.
 */
package com.melrivik.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.melrivik.android.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDrawableTest {

    @Test
    public void drawableSetInCodeGetsTheDefaultSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextDrawable view = new TextDrawable(activity);
        // A ColorDrawable has no intrinsic size, so any bounds it ends up with come from the view.
        ColorDrawable drawable = new ColorDrawable(0xff000000);
        view.setDrawableLeft(drawable);

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED on both axes puts no limit on the view. The bounds are read only after this
        // measure pass.
        view.measure(spec, spec);
        // 20 dp converted to pixels at the test display's density.
        int size = CommonUtils.dpToPx(activity, 20);
        assertEquals(new Rect(0, 0, size, size), drawable.getBounds());
    }
}
