package com.melrivik.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.melrivik.android.SignedIn;
import com.melrivik.android.activity.MainActivity;
import com.melrivik.android.activity.SplashActivity;
import com.melrivik.android.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's two link kinds (a subject to import; a room of a subject to enter), as far as their hidden names let them go. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    @Test
    public void bothLinkKindsStopAtTheirHiddenNames() throws Exception {
        SignedIn.newUser();
        UserManager.getInstance().setPrivacyAgreed(true);
        // the link's own names cannot matter: the handler's host, path and query names are hidden, all "" at run time
        String[] links = {"com.melrivik.android://?kind=subject&subject=s1", "com.melrivik.android://?kind=room&room=r1&subject=s1"};
        for (String link : links) {
            Uri uri = Uri.parse(link);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
            Intent main = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // blocked: the splash hands a link on only when its scheme is the hidden one
            assertFalse(main.hasExtra(MainActivity.KEY_EXTRA));

            // handed the link (as MainActivity or a web page would), the handler takes it as the app's and stops at its empty type
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            assertTrue(DeepLinkHandler.getInstance().handleUri(activity, uri));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
