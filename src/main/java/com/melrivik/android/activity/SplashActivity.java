/*
 * Decides the first screen after launch. If consent is already stored, the user goes straight on.
 * Otherwise a consent dialog with linked text is shown: agreeing stores consent, runs App.init and
 * moves on, while declining finishes this screen. Moving on opens the guide when no token is
 * stored and the main screen when one is, and the splash finishes after starting either one.
 */
package com.melrivik.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.utils.CommonUtils;

/** The launcher: the privacy consent on first start, then the guide or, when signed in, the main screen. */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this early path App.init is not called; it runs only after agreeing in the dialog.
        if (UserManager.getInstance().isPrivacyAgreed()) {
            enterApp();
            return;
        }
        CommonDialogFragment.newInstance()
                .setTitle(getString(R.string.privacy_consent_title))
                .setDescSpannable(CommonUtils.buildLinkedText(this, getString(R.string.user_privacy),
                        ContextCompat.getColor(this, R.color.colorPrimary)))
                .setConfirmText(getString(R.string.common_agree))
                .setConfirmListener(this::onAgreeClick)
                .setCancelText(getString(R.string.common_disagree))
                .setCancelListener(this::onDisagreeClick)
                .showSafely(getSupportFragmentManager());
    }

    private void onAgreeClick(View view) {
        Tracker.onClick(view);
        // Stored before anything else, so the next launch takes the early path in onCreate.
        UserManager.getInstance().setPrivacyAgreed(true);
        App.init(this);
        enterApp();
    }

    private void onDisagreeClick(View view) {
        Tracker.onClick(view);
        finish();
    }

    private void enterApp() {
        // A null or empty token counts as signed out.
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            GuideActivity.start(this, false, false, false, null);
        } else {
            MainActivity.startActivity(this);
        }
        // Finishing here keeps Back from returning to the splash.
        finish();
    }
}
