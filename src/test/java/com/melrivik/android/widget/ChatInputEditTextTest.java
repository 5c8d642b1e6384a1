/*
 * Checks that the fold button on ChatInputEditText can still shrink the view back. It is tapped
 * once while the view is measured 10000 px tall, which expands it. It is tapped again once the
 * view is measured only 100 px tall, which folds it.
 */
package com.melrivik.android.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.melrivik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatInputEditTextTest {

    @Test
    public void foldTappedWhileAlreadyTallStillFoldsOnceShorter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatInputEditText input = new ChatInputEditText(activity);
        // An exact height of 10000 px makes the view tall before the first tap.
        input.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        input.findViewById(R.id.foldView).performClick();
        assertTrue(input.expanded);

        // Measured again at 100 px, so the second tap happens while the view is shorter.
        input.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        input.findViewById(R.id.foldView).performClick();
        // Runs what the main looper has queued for the next second, so a posted or animated fold
        // is done before expanded is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(input.expanded);
    }
}
