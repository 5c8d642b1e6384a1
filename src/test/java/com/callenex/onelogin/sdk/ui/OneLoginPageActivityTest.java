/*
 * Robolectric tests of the one-click login page and its agreement page. openPage builds a full
 * page config and opens the page through SubSDK.openLoginPage. It then builds the activity from
 * the intent Robolectric recorded, and each result callback adds a "success result" string to the
 * given list. The tests check that submitting waits for the terms checkbox, that the privacy link
 * opens its URL, and that a page lacking its views reports failure and closes.
 */
package com.callenex.onelogin.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.callenex.onelogin.sdk.client.SubSDK;
import com.melrivik.android.R;

import onelogin.core.internal.impl.auth.SecondaryLoginManager;
import onelogin.core.internal.impl.model.LoginTypeHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric provides the Android framework on the JVM, so activities, toasts and web views run
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class OneLoginPageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private OneLoginPageActivity openPage(List<String> results) {
        LoginPageConfig config = new LoginPageConfig.Builder()
                .setAuthActivityLayoutId(R.layout.callenex_login_activity)
                .setStatusBar(android.R.color.black, false, false)
                .setprivacyRemindText(app.getString(R.string.one_login_check_privacy))
                .setAuthActivityViewIds(R.id.callenex_login_nav_back, R.id.callenex_login_number, R.id.callenex_login_provider,
                        R.id.callenex_login_submit_layout, R.id.callenex_login_submit_loading, R.id.callenex_login_switch_tv,
                        R.id.callenex_login_checkbox, R.id.callenex_login_agreement)
                .setWebviewActivityLayoutId(R.layout.callenex_activity_agreement)
                .setWebviewActivityViewIds(R.id.callenex_login_web_nav_iv, R.id.callenex_login_webview)
                .setExtendView(R.id.callenex_login_nav_back, v -> SubSDK.quitActivity(app))
                .setPrivacyPolicy(R.id.callenex_login_agreement_primary1, "https://example.org/terms")
                .build();
        // The started activity is only recorded, not launched. getNextStartedActivity takes its
        // intent, and setup() runs the activity through to resumed and visible.
        SubSDK.openLoginPage(app, config, (success, result) -> results.add(success + " " + result));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(OneLoginPageActivity.class, intent).setup().get();
    }

    @Test
    public void loginButtonHandsTokenOnlyOnceTermsAreChecked() throws Exception {
        List<String> results = new ArrayList<>();
        OneLoginPageActivity page = openPage(results);
        View submit = page.findViewById(R.id.callenex_login_submit_layout);

        // With the checkbox unchecked, a click gives no callback, only a toast with the configured
        // privacy reminder text.
        submit.performClick();
        assertTrue(results.isEmpty());
        assertEquals(app.getString(R.string.one_login_check_privacy), ShadowToast.getTextOfLatestToast());

        ((CheckBox) page.findViewById(R.id.callenex_login_checkbox)).setChecked(true);
        submit.performClick();
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("true "));
        // substring(5) skips the five characters of "true ", leaving the JSON result whose token
        // must not be empty.
        assertFalse(new JSONObject(results.get(0).substring(5)).getString("token").isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.callenex_login_submit_loading).getVisibility());

        // The back view was wired through setExtendView to SubSDK.quitActivity, which must finish
        // the page.
        page.findViewById(R.id.callenex_login_nav_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyLinkOpensAgreementPageWithItsUrl() {
        OneLoginPageActivity page = openPage(new ArrayList<>());
        page.findViewById(R.id.callenex_login_agreement_primary1).performClick();
        // The agreement click recorded an intent for AgreeMentActivity that carries the configured
        // URL.
        Intent intent = shadowOf(page).getNextStartedActivity();

        AgreeMentActivity agreement = Robolectric.buildActivity(AgreeMentActivity.class, intent).setup().get();
        WebView webView = agreement.findViewById(R.id.callenex_login_webview);
        assertEquals("https://example.org/terms", shadowOf(webView).getLastLoadedUrl());
        agreement.findViewById(R.id.callenex_login_web_nav_iv).performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void secondaryPageThatCannotBeDrawnReportsTheFailure() {
        List<String> results = new ArrayList<>();
        // The type holder and the manager are set directly, and the manager gets a config holding
        // only a layout id. The page therefore lacks the view ids it needs to be drawn.
        LoginTypeHolder.getInstance().set("1", 2);
        SecondaryLoginManager manager = SecondaryLoginManager.getInstance();
        manager.setLoginPageConfig(new LoginPageConfig.Builder().setAuthActivityLayoutId(R.layout.callenex_login_activity).build());
        manager.callback = (success, result) -> results.add(success + " " + result);

        // Built without an intent, unlike openPage; the failure must reach the callback once as
        // false with its message, and the page must finish.
        OneLoginPageActivity page = Robolectric.buildActivity(OneLoginPageActivity.class).setup().get();
        assertEquals(Collections.singletonList("false 授权页拉起失败"), results);
        assertTrue(page.isFinishing());
    }
}
