package com.melrivik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.server.RestServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** For tests: a new user signed in through UserManager on the REST stand-in, and waits for the app's callbacks. */
public final class SignedIn {
    private static final AtomicInteger phones = new AtomicInteger();

    /** The REST stand-in; the stores replicate against a path it does not serve, and fail, unless a test starts the sync stand-in. */
    public static RestServer server() throws IOException {
        RestServer server = RestServer.start();
        System.setProperty("melrivik.sync.url", server.baseUrl() + "couchdb/");
        return server;
    }

    /** Each start reads its own app's preferences: UserManager is made afresh. */
    public static void newApp() throws ReflectiveOperationException {
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A fresh app signed in as a new user; answers the user's id, the name of the user's database. */
    public static String newUser() throws Exception {
        newApp();
        RestServer server = server();
        String phone = String.format("1370000%04d", phones.incrementAndGet());
        call((ResultCallback<Boolean> cb) -> UserManager.getInstance().sendVerifyCode(phone, cb));
        LoginResponse[] login = {null};
        UserManager.getInstance().login(phone, server.users.codeSentTo(phone), new LoadCallback<LoginResponse>() {
            public void onSuccess(LoginResponse data) {
                login[0] = data;
            }

            public void onError(Exception error) {
                throw new AssertionError(error);
            }

            public void onComplete() {
            }
        });
        await(() -> login[0] != null);
        return login[0].user.id;
    }

    /** Starts a job and waits for its callback; answers its data, or fails with its error. */
    public static <T> T call(Consumer<ResultCallback<T>> job) throws Exception {
        Object[] result = {null, null};
        boolean[] done = {false};
        job.accept((data, error) -> {
            result[0] = data;
            result[1] = error;
            done[0] = true;
        });
        await(() -> done[0]);
        if (result[1] != null) throw (Exception) result[1];
        @SuppressWarnings("unchecked") T data = (T) result[0];
        return data;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
