/*
 * Walks the app's start screens with Robolectric, building each activity from the intent the
 * previous one recorded as started. One server is started for the whole class, and newApp resets
 * the app before every test, so consent and login state do not carry over. The first path runs
 * from the consent dialog on first start to the guide, then to the login transit screen. The
 * second signs in by SMS code through the shared SignIn helper. The third uses one-click login,
 * opening its privacy agreement page on the way, and ends at MainActivity.
 */
package com.melrivik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.callenex.onelogin.sdk.ui.OneLoginPageActivity;
import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.activity.GuideActivity;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.activity.LoginActivity;
import com.melrivik.android.activity.LoginTransitActivity;
import com.melrivik.android.activity.MainActivity;
import com.melrivik.android.activity.SplashActivity;
import com.melrivik.android.manager.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start of the app: consent, then sign-in by SMS code or by one-click login (with its privacy page), up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Class-level setup: the server is started once and shared by all three tests, while
        // newStart below resets only the app.
        SignedIn.server();
    }

    @Before
    public void newStart() throws Exception {
        SignedIn.newApp();
    }

    @Test
    public void firstStartAsksForConsentAndAgreeingOpensTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idle lets the splash screen add its consent dialog before the fragment list is read.
        // get(0) relies on the dialog being the first fragment there.
        SignedIn.idle();
        CommonDialogFragment consent = (CommonDialogFragment) splash.getSupportFragmentManager().getFragments().get(0);
        // Confirming is expected to do three things: record agreement, finish the splash, and
        // start the guide, as the checks below show.
        consent.requireView().findViewById(R.id.confirm).performClick();

        assertTrue(UserManager.getInstance().isPrivacyAgreed());
        assertTrue(splash.isFinishing());
        // Each getNextStartedActivity call consumes one recorded start, so repeated calls in this
        // class see successive starts in order.
        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        assertTrue(content(guide) instanceof GuideFragment);
        guide.findViewById(R.id.enter_app).performClick();
        assertStarted(guide, LoginTransitActivity.class);
    }

    @Test
    public void smsCodeLoginOpensTheMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idle lets LoginActivity place its login fragment in fragment_container before content
        // looks it up.
        SignedIn.idle();
        SignIn.withCode((LoginFragment) content(activity));
        assertNotNull(UserManager.getInstance().getToken());
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void oneClickLoginOpensTheMainScreen() throws Exception {
        LoginTransitActivity transit = Robolectric.buildActivity(LoginTransitActivity.class).setup().get();
        // LoginTransitActivity has already started the one-click page during setup, so that is the
        // first recorded start.
        Intent pageIntent = shadowOf(transit).getNextStartedActivity();
        OneLoginPageActivity page = Robolectric.buildActivity(OneLoginPageActivity.class, pageIntent).setup().get();
        page.findViewById(R.id.callenex_login_agreement_primary2).performClick();
        // The second start read from transit is the agreement page opened by the link clicked just
        // above.
        Intent agreementIntent = shadowOf(transit).getNextStartedActivity();
        H5Activity agreement = Robolectric.buildActivity(H5Activity.class, agreementIntent).setup().get();
        assertEquals(agreement.getString(R.string.one_login_privacy_agreement),
                ((TextView) agreement.findViewById(R.id.common_title)).getText().toString());
        ((CheckBox) page.findViewById(R.id.callenex_login_checkbox)).setChecked(true);
        // The agreement checkbox is ticked directly before submit is clicked.
        page.findViewById(R.id.callenex_login_submit_layout).performClick();

        // Login completes asynchronously, so the test polls until transit is finishing before it
        // checks the token and the page.
        SignedIn.await(transit::isFinishing);
        assertNotNull(UserManager.getInstance().getToken());
        assertTrue(page.isFinishing());
        assertStarted(transit, MainActivity.class);
    }

    /**
     * Returns whatever fragment sits in fragment_container, or null if none. Callers cast the
     * result to the type they expect.
     */
    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // Consumes the next recorded start from the given activity. If nothing was started, the
        // null intent throws a NullPointerException rather than failing the assertion.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
