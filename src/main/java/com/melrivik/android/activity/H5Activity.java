/*
 * Shows a web page in H5Fragment inside the shared fragment-activity frame, with a caller-given
 * title and an optional coloured title bar. The static starters pack the title, URL and bar flag
 * into the launch Intent. getTitleText, useColoredTitleBar and createContentFragment read them
 * back under the same extra keys when the screen builds itself. The three shortcuts fill in the
 * title and URL from string resources or the settings store.
 */
package com.melrivik.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.fragment.H5Fragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.utils.WidgetPinHelper;

public class H5Activity extends BaseFragmentActivity {
    private static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    private static final String EXTRA_COLORED_TITLE_BAR = "colored_title_bar";

    public static void start(Context context, String title, String url, boolean coloredTitleBar) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(EXTRA_COLORED_TITLE_BAR, coloredTitleBar);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // Works from any Context; the three extras written here are the only input the activity
        // reads.
        context.startActivity(intent);
    }

    /** The feedback page: the feedback_inbox_url of the server config, which AppConfigManager keeps under getServerUrl's key. */
    public static void openFeedback(Context context) {
        start(context, context.getString(R.string.menu_feedback), ManagerRegistry.getSettingsStore().getServerUrl(), false);
    }

    /** The user agreement. */
    public static void openUserAgreement(Activity activity) {
        // The URL is the user_service_agreement resource formatted with the result of
        // WidgetPinHelper.xorDecode as its argument.
        start(activity, activity.getString(R.string.one_login_user_agreement),
                activity.getString(R.string.user_service_agreement, WidgetPinHelper.xorDecode("")), false);
    }

    /** The privacy agreement. */
    public static void openPrivacyPolicy(Context context) {
        start(context, context.getString(R.string.one_login_privacy_agreement),
                context.getString(R.string.privacy_policy, OneLoginViewConfig.decodeString("")), false);
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected boolean useColoredTitleBar() {
        // Falls back to a plain bar when the extra is missing.
        return getIntent().getBooleanExtra(EXTRA_COLORED_TITLE_BAR, false);
    }

    @Override
    public Fragment createContentFragment() {
        // The title and URL go to the fragment as they are; a missing URL extra arrives there as
        // null.
        return H5Fragment.newInstance(getTitleText(), getIntent().getStringExtra(EXTRA_URL));
    }
}
