/*
 * Checks PlayControlBar's show and hide. Once the main looper has run, each call ends with the
 * bar's flags set and its translation at rest. Each listener is called once with whether the bar
 * is now showing.
 */
package com.melrivik.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayControlBarTest {

    @Test
    public void showSlidesTheBarInAndHideOutReportingTheStateAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayControlBar bar = new PlayControlBar(activity);
        // A 60 px tall layout sets how far hide moves the bar.
        bar.layout(0, 0, 300, 60);
        List<Boolean> reported = new ArrayList<>();

        bar.show((showing, e) -> reported.add(showing));
        // The slide runs on the main looper, and a second of idling lets it end and call the
        // listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.shown);
        assertFalse(bar.hidden);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Shown means resting at its laid-out place, with no translation.
        assertEquals(0f, bar.getTranslationY(), 0.01f);

        bar.hide((showing, e) -> reported.add(showing));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.hidden);
        // Hidden means moved down by the bar's full height, 60 px.
        assertEquals(60f, bar.getTranslationY(), 0.01f);
        // The listeners reported true for show, then false for hide, once each and in call order.
        assertEquals(Arrays.asList(true, false), reported);
    }
}
