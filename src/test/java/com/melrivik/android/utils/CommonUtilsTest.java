/*
 * Checks that CommonUtils.daysSince counts whole days, using a date three days and one minute
 * before now.
 */
package com.melrivik.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void daysSinceADateThreeDaysAgoIsThree() {
        // The extra 60000 ms keeps the gap just past three full days, clear of the boundary
        // between two and three.
        Date threeDaysAgo = new Date(System.currentTimeMillis() - 3 * 86400000L - 60000L);
        assertEquals(3, CommonUtils.daysSince(threeDaysAgo));
    }
}
