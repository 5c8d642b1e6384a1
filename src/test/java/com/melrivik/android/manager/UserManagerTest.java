/*
 * Tests sign-in and an authenticated request through UserManager against a RestServer started once
 * for the class. login sends a verification code, takes that code back from the server's user
 * table (or uses a given wrong code), signs in, and records the callback events in a Login. Before
 * each test the UserManager singleton is cleared by reflection. getInstance then rebuilds it from
 * stored preferences, which is also how the first test checks that the user survives a restart.
 * await pumps the main looper while it polls, so callbacks posted there can run.
 */
package com.melrivik.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrivik.android.api.server.RequestException;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.server.RestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Sign-in and a signed-in request through UserManager and ApiServerManager, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    /**
     * The server is shared by all tests. login reads the code it sent from server.users.
     */
    private static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RestServer.start();
        // no CouchDB here: the user's store replicates against a path the stand-in does not serve, and fails
        System.setProperty("melrivik.sync.url", server.baseUrl() + "couchdb/");
    }

    @Before
    public void newStart() throws Exception {
        // each test's app starts afresh: UserManager reads its state from the app's preferences again
        java.lang.reflect.Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes null as its target object.
        instance.set(null, null);
    }

    @Test
    public void signsInWithTheCodeSentAndKeepsTheUserAcrossStarts() throws Exception {
        Login login = login("13800000001", null);
        // Login records whether onComplete ran before any result arrived.
        assertTrue(login.startedFirst);
        assertNotNull(login.response);
        UserManager user = UserManager.getInstance();
        assertEquals("13800000001", user.getLoginAccount());
        assertEquals(login.response.user.id, user.getUserId());
        assertEquals(login.response.user_jwt_auth, user.getToken());
        assertNotNull(user.getToken());

        // newStart drops the singleton, so the next getInstance must read the id, token and
        // database name back from storage.
        newStart();
        assertEquals(login.response.user.id, UserManager.getInstance().getUserId());
        assertEquals(login.response.user_jwt_auth, UserManager.getInstance().getToken());
        assertEquals(login.response.database_name, UserManager.getInstance().getDbName());
    }

    @Test
    public void aWrongCodeIsRefusedThroughTheCallback() throws Exception {
        // 000000x is used in place of the code sent. The server's 400 answer arrives through
        // onError as a RequestException, and no user id is stored.
        Login login = login("13800000002", "000000x");
        assertNull(login.response);
        assertEquals(400, ((RequestException) login.error).getHttpStatus());
        assertNull(UserManager.getInstance().getUserId());
    }

    @Test
    public void aSignedInRequestPassesTheInterceptorsAndGetsANewAvatar() throws Exception {
        login("13800000003", null);
        // The avatar id read before the update must differ from the one after it, and the new id
        // must not be empty.
        String before = UserManager.getInstance().getAvatar().id;
        Boolean[] updated = {null};
        UserManager.getInstance().updateAvatar((ok, e) -> updated[0] = ok);
        await(() -> updated[0] != null);
        assertTrue(updated[0]);
        assertNotEquals(before, UserManager.getInstance().getAvatar().id);
        assertFalse(UserManager.getInstance().getAvatar().id.isEmpty());
    }

    private static Login login(String phone, String wrongCode) throws Exception {
        Boolean[] sent = {null};
        UserManager.getInstance().sendVerifyCode(phone, (ok, e) -> sent[0] = ok);
        await(() -> sent[0] != null);
        assertTrue(sent[0]);
        Login login = new Login();
        // A null wrongCode means signing in with the code the server sent. The assertion after the
        // wait requires success exactly when no wrong code was given.
        UserManager.getInstance().login(phone, wrongCode != null ? wrongCode : server.users.codeSentTo(phone), login);
        await(() -> login.response != null || login.error != null);
        assertEquals(wrongCode == null, login.response != null);
        return login;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times about 10 ms apart, so at least five seconds, idling the main
        // looper each time so posted callbacks run. The final assertion fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static class Login implements LoadCallback<LoginResponse> {
        boolean startedFirst;
        LoginResponse response;
        Exception error;

        @Override
        public void onComplete() {
            // This is true only when onComplete runs before onSuccess or onError has stored
            // anything.
            startedFirst = response == null && error == null;
        }

        @Override
        public void onSuccess(LoginResponse data) {
            response = data;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    }
}
