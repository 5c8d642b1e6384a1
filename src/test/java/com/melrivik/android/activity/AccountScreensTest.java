/*
 * Drives four app screens under Robolectric, each with a user newly signed in by SignedIn.newUser
 * before the test, and checks what each click leaves behind: a confirm button's state, a toast, a
 * dialog now shown, or the next activity Robolectric recorded as started. Asynchronous work is
 * settled by idle, which drains the main looper, or by await, which polls a condition. The find
 * helper then picks out the fragments that a click added.
 */
package com.melrivik.android.activity;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SignedIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.fragment.DesktopGuideFragment;
import com.melrivik.android.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account screens (deleting the account, a new avatar), the desktop widget guide and the activities page's reward overlay. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The application's shadow records activity starts from any context, so it is used where the
     * start does not come from the test's own activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        SignedIn.newUser();
    }

    @Test
    public void deletingTheAccountWaitsForTheConfirmationTextThenOpensTheGuide() throws Exception {
        DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        activity.findViewById(R.id.request_logout).performClick();
        // The click only posts the dialog's fragment transaction; idling the main looper commits
        // it, so find can see the dialog.
        idle();
        CommonDialogFragment dialog = find(activity, CommonDialogFragment.class);
        TextView confirm = dialog.requireView().findViewById(R.id.confirm);
        EditText input = dialog.requireView().findViewById(R.id.edit_content);
        // Confirm stays disabled until the input equals the confirmation string exactly; the next
        // step adds one trailing character, which must keep it disabled.
        assertFalse(confirm.isEnabled());
        input.setText(activity.getString(R.string.delete_account_confirm_data) + "x");
        assertFalse(confirm.isEnabled());
        input.setText(activity.getString(R.string.delete_account_confirm_data));
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        // Deletion finishes asynchronously, so the test polls until a start is recorded; peeking
        // leaves the intent in place for getNextStartedActivity to take.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewRandomAvatarShowsAtMostOnceInThreeSeconds() throws Exception {
        ChangeAvatarActivity activity = Robolectric.buildActivity(ChangeAvatarActivity.class).setup().get();
        // The avatar id before the change; after the success toast it must differ, which shows
        // that a new avatar was stored in UserManager.
        String before = UserManager.getInstance().getAvatar().id;
        activity.findViewById(R.id.random).performClick();
        await(() -> activity.getString(R.string.change_avatar_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(before, UserManager.getInstance().getAvatar().id);
        ImageView avatar = activity.findViewById(R.id.avatar);
        // Waits until the new image has loaded into the view as a bitmap before the second click.
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // A second click right after the first, well inside three seconds, must give the frequency
        // warning instead of the success toast.
        activity.findViewById(R.id.random).performClick();
        idle();
        assertEquals(activity.getString(R.string.change_avatar_frequency_is_too_high), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHomeTabsWidgetEntryAsksToPinTheWidget() throws Exception {
        // Pinning is reported as supported, so the guide's add button takes the path that shows
        // the dialog titled widget_add_desktop_dialog_title.
        shadowOf(app.getSystemService(AppWidgetManager.class)).setRequestPinAppWidgetSupported(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_widget).performClick();
        idle();
        find(main, DesktopGuideFragment.class).requireView().findViewById(R.id.addDesktop).performClick();
        idle();
        CommonDialogFragment told = find(main, CommonDialogFragment.class);
        assertEquals(main.getString(R.string.widget_add_desktop_dialog_title),
                ((TextView) told.requireView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theRewardOverlayLeadsToTheFeedbackPage() throws Exception {
        ActivitiesH5Activity activity = Robolectric.buildActivity(ActivitiesH5Activity.class).setup().get();
        activity.findViewById(R.id.btn_reward_points).performClick();
        // The overlay's click starts H5Activity without any posted step, so the intent is read
        // without idling first.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns the first fragment of the given type held directly by the activity's support
     * fragment manager (child fragments are not searched). It fails the test instead of returning
     * null, so callers can use the result directly.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
