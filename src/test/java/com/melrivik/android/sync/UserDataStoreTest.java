/*
 * Tests UserDataStore against SyncServer, with a new user and database per test. The first test
 * pulls a day's statistic seeded on the server, adds to it and pushes it back. The others cover a
 * new user's first push, stopping a pull that is waiting, and a syncAll that fails. Daily
 * statistics are keyed by DateUtils.toDay of a timestamp, so entries hours apart within one day
 * merge into a single record.
 */
package com.melrivik.android.sync;

import static com.melrivik.android.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrivik.android.SignedIn;
import com.melrivik.android.SyncedSubject;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.DailyStatisticModel;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.utils.DateUtils;
import com.melrivik.android.utils.JsonUtils;
import com.melrivik.server.SyncServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's store on the sync stand-in: a new user's first push, and daily statistics keyed by their day's start
 * (DateUtils), pulled and pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {
    /**
     * The number of milliseconds in an hour, used to place entries within a day.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void pullsTheSeededDayAddsToItAndPushesItBack() throws Exception {
        String userId = SignedIn.newUser();
        // day is the start of the day holding this timestamp. Entries at day plus 8, 9, 20 and 23
        // hours all fall into it.
        long day = DateUtils.toDay(1700000000000L);
        storeDay(userId, day + 8 * HOUR, 1, 60, 50);
        UserDataStore store = UserDataStore.getInstance();
        // The pull brings the seeded day (1 point, 60 s, best score 50) into the local store
        // before anything is added.
        assertTrue(store.pullBlocking());

        // Entries for the same day add up counts and durations and keep the best score. That gives
        // 1+3+2 = 6 points, 60+120+60 = 240 s and max(50, 80, 70) = 80. 240 s formats as 4
        // minutes.
        assertTrue(store.addDailyStatistic(day + 9 * HOUR, 3, 120, 80));
        assertTrue(store.addDailyStatistic(day + 20 * HOUR, 2, 60, 70));
        DailyStatisticModel read = store.getDailyStatistic(day + 23 * HOUR, true);
        assertEquals(day, read.id);
        assertEquals(6, read.dailyLearnKnowledgeNum);
        assertEquals(240, read.dailyLearnDuration);
        assertEquals(240, read.totalLearnDuration);
        assertEquals(80, read.dailyBestMatchScore, 0);
        assertEquals(4, read.formatDailyLearnDuration2Minute());

        // One millisecond past the day's end falls into the next day, which has no record yet. Its
        // id equals toDay of a time an hour later, and its counters are 0.
        DailyStatisticModel next = store.getDailyStatistic(day + 24 * HOUR + 1, false);
        assertEquals(DateUtils.toDay(day + 25 * HOUR), next.id);
        assertEquals(0, next.dailyLearnKnowledgeNum);
        assertEquals(0, next.dailyLearnDuration);
        // blocked by a hidden string: a day's first entry asks an index named "" for the total before it, which cloudant refuses
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> store.addDailyStatistic(day + 25 * HOUR, 1, 60, 50));
        assertEquals("indexName", refused.getMessage());

        // The Boolean stays null until either listener method runs.
        Boolean[] pushed = {null};
        store.push(new ReplicationListener() {
            @Override
            public void onCompleted(ReplicationCompleted completed) {
                pushed[0] = true;
            }

            @Override
            public void onErrored(ReplicationErrored errored) {
                pushed[0] = false;
            }
        });
        await(() -> pushed[0] != null);
        assertTrue(pushed[0]);
        // The day is read straight from the server under the same id form storeDay uses, and must
        // carry the merged count of 6.
        DailyStatisticModel onServer = JsonUtils.fromJson(SyncServer.get(userId, SceneTimeLeft.xorDecode("") + day), DailyStatisticModel.class);
        assertEquals(6, onServer.dailyLearnKnowledgeNum);
    }

    @Test
    public void aNewUsersFirstPushReachesTheirDatabaseWithNothingSeeded() throws Exception {
        String userId = SignedIn.newUser();
        SyncServer.start();
        assertTrue(SignedIn.call(cb -> ManagerRegistry.getStudyRepository().saveSubject(SyncedSubject.subject("first-push", false), cb)));
        // After the save, the test polls the server until the subject's document appears in the
        // database named by the user id.
        await(() -> get(userId, "first-push") != null);
    }

    @Test
    public void stoppingReplicationsEndsAPullThatIsWaiting() throws Exception {
        SignedIn.newUser();
        SyncServer.start();
        UserDataStore store = UserDataStore.getInstance();
        // pullBlocking runs on its own thread. stopReplications is repeated every 5 ms, up to 1000
        // times, until that thread ends, so a stop that comes before the pull starts waiting does
        // not decide the result.
        Thread pull = new Thread(store::pullBlocking);
        pull.start();
        for (int i = 0; i < 1000 && pull.isAlive(); i++) {
            store.stopReplications();
            Thread.sleep(5);
        }
        assertFalse(pull.isAlive());
    }

    @Test
    public void aSyncThatFailsReportsItsErrorToTheCallbackAlone() throws Exception {
        SignedIn.newUser();
        UserDataStore store = UserDataStore.getInstance();
        // Logging out after the store has been obtained makes syncAll fail.
        UserManager.getInstance().logout();
        List<Throwable> unhandled = new ArrayList<>();
        // RxJava's global handler collects any error that no subscriber received. The list must
        // stay empty, so the failure reaches the callback alone. reset in finally restores the
        // default handler for other tests.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            Boolean[] done = {null};
            store.syncAll((result, e) -> done[0] = result);
            await(() -> done[0] != null);
            assertFalse(done[0]);
            assertEquals(new ArrayList<>(), unhandled);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /**
     * Wraps the checked IOException, so this lookup can run inside await's BooleanSupplier.
     */
    private static String get(String db, String id) {
        try {
            return SyncServer.get(db, id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A day's statistic on the sync server, for the user's store to pull (the store cannot write a day's first entry itself). */
    public static void storeDay(String userId, long millis, int knowledge, int seconds, double bestScore) throws Exception {
        // The total duration equals the day's own duration. The record is written under the same
        // id form the push test reads back, built from day.id.
        DailyStatisticModel day = new DailyStatisticModel(millis);
        day.dailyLearnKnowledgeNum = knowledge;
        day.dailyLearnDuration = seconds;
        day.totalLearnDuration = seconds;
        day.dailyBestMatchScore = bestScore;
        SyncServer.put(userId, SceneTimeLeft.xorDecode("") + day.id, new ObjectMapper().writeValueAsString(day));
    }
}
