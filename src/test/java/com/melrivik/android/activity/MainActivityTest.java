/*
 * Exercises MainActivity as it is reached after the SMS-code login: signedInScreen builds
 * LoginActivity, completes the sign-in with SignIn.withCode and replays the intent the login
 * started into a new MainActivity. The server is started once for the class, and SignedIn.newApp
 * resets the app before each test. Tests click the tab bar and the home title's entries, deliver
 * new intents, drive pause and resume, and press back, settling the main looper between steps.
 */
package com.melrivik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.fragment.HomeFragment;
import com.melrivik.android.fragment.LoginFragment;
import com.melrivik.android.fragment.SignIn;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.utils.RoomUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The main screen: its four tabs, the home tab's avatar and account entries, and leaving it with back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These four arrays are parallel: index i is the same tab in each, giving its clickable view,
     * its label, its icon view and the drawable its icon shows when selected.
     */
    private static final int[] TABS = {R.id.nav_menu_home, R.id.nav_menu_book, R.id.nav_menu_statistics, R.id.nav_menu_post};
    private static final int[] LABELS = {R.id.nav_menu_home_text, R.id.nav_menu_book_text,
            R.id.nav_menu_statistics_text, R.id.nav_menu_post_text};
    private static final int[] ICONS = {R.id.nav_menu_home_img, R.id.nav_menu_book_img,
            R.id.nav_menu_statistics_img, R.id.nav_menu_post_img};
    private static final int[] SELECTED_ICONS = {R.drawable.icon_home_match_select, R.drawable.icon_home_book_select,
            R.drawable.icon_home_statistics_select, R.drawable.icon_home_post_select};

    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.server();
    }

    @Before
    public void newStart() throws Exception {
        SignedIn.newApp();
    }

    /** The main screen as the SMS-code login opens it. */
    private static MainActivity signedIn() throws Exception {
        return signedInScreen().get();
    }

    /**
     * Returns the controller and not the activity, so a test can drive the lifecycle itself with
     * pause and resume.
     */
    private static ActivityController<MainActivity> signedInScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login fragment is taken from its container so SignIn.withCode can finish the code
        // login on it, after which the login activity records the start of MainActivity.
        SignIn.withCode((LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    @Test
    public void eachTabIsSelectedAndShowsTheFragmentAddedFirst() throws Exception {
        MainActivity main = signedIn();
        // The label colour that marks the selected tab; each pass checks that only the clicked
        // tab's label has it.
        int selected = ContextCompat.getColor(main, R.color.text_highlight_3);
        for (int tab = 0; tab < TABS.length; tab++) {
            main.findViewById(TABS[tab]).performClick();
            SignedIn.idle();
            for (int i = 0; i < TABS.length; i++) {
                TextView label = main.findViewById(LABELS[i]);
                // True exactly when i is the clicked tab: that label must have the highlight
                // colour, and every other label must not.
                assertEquals(i == tab, label.getCurrentTextColor() == selected);
            }
            ImageView icon = main.findViewById(ICONS[tab]);
            // getCreatedFromResId gives the drawable resource the icon was loaded from, which must
            // be the selected variant for the clicked tab.
            assertEquals(SELECTED_ICONS[tab], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // the tabs' tags are hidden strings, all "": every tab finds the fragment added first, the home tab
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.home_container);
            assertTrue(shown instanceof HomeFragment);
            assertTrue(shown.isVisible());
        }
    }

    @Test
    public void theHomeTitleAreaOpensTheAvatarAndTheAccountSettings() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.avatar).performClick();
        // Each entry starts its activity without a posted step, so the intent is read right after
        // each click.
        assertEquals(ChangeAvatarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.account_settings).performClick();
        assertEquals(DeleteAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewIntentIsTheOneTheMainScreenReads() throws Exception {
        MainActivity main = signedIn();
        Intent next = new Intent(main, MainActivity.class);
        // onNewIntent must replace the activity's intent, so later getIntent calls see the new
        // one.
        main.onNewIntent(next);
        assertSame(next, main.getIntent());
    }

    @Test
    public void aRoomLeftOpenIsOfferedAgainOnResumeAfterANewIntent() throws Exception {
        ActivityController<MainActivity> screen = signedInScreen();
        MainActivity main = screen.get();
        // The room check needs a current subject and a current room id; the room is created
        // through RoomUtils.createMatch and its id is then stored as current.
        SubjectModel subject = new SubjectModel();
        subject.subjectId = "subject-r";
        subject.subjectName = "Rooms";
        UserManager.getInstance().setCurrentSubject(subject);
        // SignedIn.call turns the callback into a blocking call that returns the created match.
        OnlineMatch room = SignedIn.call(cb -> RoomUtils.createMatch(main, OnlineMatch.LEARN_FROM_HOME_SINGLE,
                Collections.singletonList("k1"), cb));
        UserManager.getInstance().setCurrentRoomId(room.room_id);

        // The new intent arrives before the pause, so the following resume is the one expected to
        // offer the room.
        main.onNewIntent(new Intent(main, MainActivity.class));
        screen.pause();
        Thread.sleep(3100); // the detector looks again only 3 s after its last look
        screen.resume();
        // Half a second of looper time lets the posted check run before the test starts polling
        // for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String title = main.getString(R.string.room_exist_joined_room_title);
        // Polls for a CommonDialogFragment whose view exists and whose title is the joined-room
        // title.
        SignedIn.await(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CommonDialogFragment && f.getView() != null
                        && title.equals(((TextView) f.requireView().findViewById(R.id.title)).getText().toString())));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheMainScreen() throws Exception {
        MainActivity main = signedIn();
        // The first back press only shows the leave toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.leave_app), ShadowToast.getTextOfLatestToast());
        // After two seconds the window has passed, so the next press counts as a first press again
        // and does not finish; only the third press, right after it, finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
