/*
 * Checks BubblePopupWindow shown above an anchor. showWithGravity with Gravity.TOP and offset 80
 * shows the popup with the tip as the bubble layout's first child. Drawing that layout then paints
 * the leg at the bottom edge at x 80.
 */
package com.melrivik.android.widget.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubblePopupWindowTest {

    @Test
    public void aTipAboveTheAnchorShowsInABubbleWhoseLegPointsDownAtTheOffset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView anchor = new TextView(activity);
        activity.setContentView(anchor);
        TextView tip = new TextView(activity);
        tip.setText("tip");
        BubblePopupWindow popup = new BubblePopupWindow(activity);
        popup.setBubbleContent(tip);
        // 300 px wide; −2 is the value of WRAP_CONTENT.
        popup.setSize(300, -2);

        popup.showWithGravity(anchor, Gravity.TOP, 80);
        assertTrue(popup.isShowing());
        BubbleRelativeLayout bubble = (BubbleRelativeLayout) popup.getContentView();
        assertSame(tip, bubble.getChildAt(0));

        // The bubble is measured and laid out by hand at 300 px wide so that it can be drawn into
        // a bitmap of known size.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bubble.layout(0, 0, 300, bubble.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(300, bubble.getHeight(), Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(bitmap));
        // A row halfway through the bottom legHeight pixels, where the leg lies when the tip is
        // above the anchor.
        int legRow = bubble.getHeight() - BubbleRelativeLayout.legHeight / 2;
        // White at x 80 shows that the leg is drawn at the given offset.
        assertEquals(Color.WHITE, bitmap.getPixel(80, legRow));
        // On the same row x 200 is transparent, so only the leg reaches that low.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, legRow));
        // Near the top at x 80 nothing is drawn, so the leg is at the bottom only.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(80, BubbleRelativeLayout.legHeight / 2));
    }
}
