package com.melrivik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.callenex.onelogin.sdk.ui.OneLoginPageActivity;
import com.melrivik.android.R;
import com.melrivik.android.activity.GuideActivity;
import com.melrivik.android.activity.LoginActivity;
import com.melrivik.android.activity.LoginTransitActivity;
import com.melrivik.android.activity.MainActivity;
import com.melrivik.android.activity.SplashActivity;
import com.melrivik.android.manager.UserManager;
import com.melrivik.server.RestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The start of the app: consent, then sign-in by SMS code or by one-click login, up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RestServer.start();
        System.setProperty("melrivik.couchdb.url", server.baseUrl() + "couchdb/");
    }

    @Before
    public void newStart() throws Exception {
        // each test's app starts afresh: UserManager reads the new app's preferences
        java.lang.reflect.Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void firstStartAsksForConsentAndAgreeingOpensTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        CommonDialogFragment consent = (CommonDialogFragment) splash.getSupportFragmentManager().getFragments().get(0);
        consent.requireView().findViewById(R.id.confirm).performClick();

        assertTrue(UserManager.getInstance().isPrivacyAgreed());
        assertStarted(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void smsCodeLoginOpensTheMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        LoginFragment fragment = (LoginFragment) content(activity);
        Boolean[] sent = {null};
        UserManager.getInstance().sendVerifyCode("13800000011", (ok, e) -> sent[0] = ok);
        await(() -> sent[0] != null);

        // the fragment's own callback: its phone check's pattern is hidden, so its buttons cannot be used
        UserManager.getInstance().login("13800000011", server.users.codeSentTo("13800000011"), new LoginCallback(fragment));
        await(activity::isFinishing);
        assertNotNull(UserManager.getInstance().getToken());
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void oneClickLoginOpensTheMainScreen() throws Exception {
        LoginTransitActivity transit = Robolectric.buildActivity(LoginTransitActivity.class).setup().get();
        Intent pageIntent = shadowOf(transit).getNextStartedActivity();
        OneLoginPageActivity page = Robolectric.buildActivity(OneLoginPageActivity.class, pageIntent).setup().get();
        ((CheckBox) page.findViewById(R.id.callenex_login_checkbox)).setChecked(true);
        page.findViewById(R.id.callenex_login_submit_layout).performClick();

        await(transit::isFinishing);
        assertNotNull(UserManager.getInstance().getToken());
        assertTrue(page.isFinishing());
        assertStarted(transit, MainActivity.class);
    }

    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
