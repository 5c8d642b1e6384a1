package com.melrivik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.DailyStatisticModel;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.server.RestServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Signs a new user in on the REST stand-in, as the login screen does, and waits for the app's background work. */
public final class TestSession {
    private TestSession() {
    }

    /** A fresh UserManager (each test's app starts afresh) signed in as a new user; sync goes to a path the stand-in does not serve. */
    public static RestServer signIn() throws Exception {
        RestServer server = RestServer.start();
        System.setProperty("melrivik.couchdb.url", server.baseUrl() + "couchdb/");
        java.lang.reflect.Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        String phone = String.valueOf(13900000000L + System.nanoTime() % 100000000L);
        Boolean[] sent = {null};
        UserManager.getInstance().sendVerifyCode(phone, (ok, e) -> sent[0] = ok);
        await(() -> sent[0] != null);
        Object[] answer = {null};
        UserManager.getInstance().login(phone, server.users.codeSentTo(phone), new LoadCallback<LoginResponse>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(LoginResponse data) {
                answer[0] = data;
            }

            @Override
            public void onError(Exception e) {
                answer[0] = e;
            }
        });
        await(() -> answer[0] != null);
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof LoginResponse);
        return server;
    }

    /**
     * A day's statistic as the sync brings it into the user's store: UserDataStore writes a day's first entry only
     * after an index lookup whose name is hidden ("" at run time), which cloudant refuses.
     */
    public static void storeDay(long millis, int knowledge, int seconds, double bestScore) throws Exception {
        DailyStatisticModel day = new DailyStatisticModel(millis);
        day.dailyLearnKnowledgeNum = knowledge;
        day.dailyLearnDuration = seconds;
        day.totalLearnDuration = seconds;
        day.dailyBestMatchScore = bestScore;
        DocumentRevision rev = new DocumentRevision(SceneTimeLeft.xorDecode("") + day.id);
        rev.setBody(DocumentBodyFactory.create(new ObjectMapper().convertValue(day, Map.class)));
        UserDataStore.getInstance().getStore().database().create(rev);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
