package com.melrivik.android.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrivik.android.manager.UserManager;
import com.melrivik.server.RestServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the start's tests and StartApp share: the REST stand-in, a fresh app, waiting, signing in with a code. */
public final class SignIn {
    public static final String PHONE = "13800000011";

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

    /**
     * Signs in with the code the stand-in sent, through the SMS login screen's own callback: the screen's phone
     * check has a hidden pattern (""), so its own buttons refuse every number.
     */
    public static void withCode(LoginFragment screen) throws Exception {
        Boolean[] sent = {null};
        UserManager.getInstance().sendVerifyCode(PHONE, (ok, e) -> sent[0] = ok);
        await(() -> sent[0] != null);
        UserManager.getInstance().login(PHONE, server().users.codeSentTo(PHONE), new LoginCallback(screen));
        await(screen.requireActivity()::isFinishing);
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
