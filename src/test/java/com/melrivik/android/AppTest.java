package com.melrivik.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app before its privacy terms are agreed: analytics are not started. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void anAbConfigValueIsItsDefaultWhileAnalyticsAreNotStarted() {
        assertEquals(Integer.valueOf(3), App.getAbConfigValue("level", 3));
    }
}
