package com.melrivik.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melrivik.android.TestSession;
import com.melrivik.android.model.DailyStatisticModel;
import com.melrivik.android.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily statistics of the user's store, keyed by their day's start (DateUtils). */
@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {
    private static final long HOUR = 3600000L;

    @Test
    public void aDaysEntriesAddUpAndTheNextDayIsEmpty() throws Exception {
        TestSession.signIn();
        UserDataStore store = UserDataStore.getInstance();
        long day = DateUtils.toDay(1700000000000L);

        // blocked by a hidden string: a day's first entry asks an index named "" for the total before it
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> store.addDailyStatistic(day + 8 * HOUR, 1, 60, 50));
        assertEquals("indexName", refused.getMessage());

        TestSession.storeDay(day + 8 * HOUR, 1, 60, 50);
        assertTrue(store.addDailyStatistic(day + 9 * HOUR, 3, 120, 80));
        assertTrue(store.addDailyStatistic(day + 20 * HOUR, 2, 60, 70));

        DailyStatisticModel read = store.getDailyStatistic(day + 23 * HOUR, true);
        assertEquals(day, read.id);
        assertEquals(6, read.dailyLearnKnowledgeNum);
        assertEquals(240, read.dailyLearnDuration);
        assertEquals(240, read.totalLearnDuration);
        assertEquals(80, read.dailyBestMatchScore, 0);
        assertEquals(4, read.formatDailyLearnDuration2Minute());

        DailyStatisticModel next = store.getDailyStatistic(day + 24 * HOUR + 1, false);
        assertEquals(DateUtils.toDay(day + 25 * HOUR), next.id);
        assertEquals(0, next.dailyLearnKnowledgeNum);
        assertEquals(0, next.dailyLearnDuration);
        assertEquals(0, next.dailyBestMatchScore, 0);
    }
}
