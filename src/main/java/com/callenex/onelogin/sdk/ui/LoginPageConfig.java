/*
 * Holds the settings handed to the login and agreement pages: dialog size and position, layout and
 * view resource IDs, status-bar look, a reminder text, and two ordered maps from view IDs to click
 * handlers and to URLs. A Builder owns one instance, and each setter writes straight into its
 * fields and returns the Builder for chaining. build() hands back that same instance, not a copy,
 * so setters called after build() still change the returned config. Fields that are never set stay
 * at 0, false or null.
 */
package com.callenex.onelogin.sdk.ui;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What OneLoginPageActivity and AgreeMentActivity draw: their layouts, the view IDs in them, the
 * status bar, the privacy links and the extra click handlers. Made by its Builder.
 */
public class LoginPageConfig {

    private boolean dialogTheme;
    private int dialogWidth;
    private int dialogHeight;
    private int dialogX;
    private int dialogY;
    private boolean dialogBottom;
    private int authLayoutId;
    private int statusBar_color;
    private boolean lightColor;
    private boolean hideStatusBar;
    private String privacyRemindText;
    private int navGobackId;
    private int phoneTxtId;
    private int brandTxtId;
    private int loginBtnId;
    private int loginLoadingId;
    private int otherLoginId;
    private int privacyCbId;
    private int privacyTxtId;
    private int privacyLayoutId;
    private int privacyBackId;
    private int privacyWebViewId;
    /**
     * A LinkedHashMap keeps the order in which views were registered; putting the same view ID
     * again replaces its listener but keeps its first position.
     */
    private final Map<Integer, View.OnClickListener> viewArray = new LinkedHashMap<>();
    /**
     * Keeps the same insertion order as viewArray, and a repeated view ID keeps only the last URL
     * given for it.
     */
    private final Map<Integer, String> privacyPolicyArray = new LinkedHashMap<>();

    public boolean isDialogTheme() {
        return dialogTheme;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public int getDialogX() {
        return dialogX;
    }

    public int getDialogY() {
        return dialogY;
    }

    public boolean isDialogBottom() {
        return dialogBottom;
    }

    public int getAuthLayoutId() {
        return authLayoutId;
    }

    public int getStatusBar_color() {
        return statusBar_color;
    }

    public boolean isLightColor() {
        return lightColor;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public String getPrivacyRemindText() {
        return privacyRemindText;
    }

    public int getNavGobackId() {
        return navGobackId;
    }

    public int getPhoneTxtId() {
        return phoneTxtId;
    }

    public int getBrandTxtId() {
        return brandTxtId;
    }

    public int getLoginBtnId() {
        return loginBtnId;
    }

    public int getLoginLoadingId() {
        return loginLoadingId;
    }

    public int getOtherLoginId() {
        return otherLoginId;
    }

    public int getPrivacyCbId() {
        return privacyCbId;
    }

    public int getPrivacyTxtId() {
        return privacyTxtId;
    }

    public int getPrivacyLayoutId() {
        return privacyLayoutId;
    }

    public int getPrivacyBackId() {
        return privacyBackId;
    }

    public int getPrivacyWebViewId() {
        return privacyWebViewId;
    }

    /** View ID to the click handler that replaces the page's own. */
    public Map<Integer, View.OnClickListener> getViewArray() {
        // Returns the live map rather than a copy, so entries added or removed through it change
        // the config itself.
        return viewArray;
    }

    /** View ID to the URL that a click on it opens in AgreeMentActivity. */
    public Map<Integer, String> getPrivacyPolicyArray() {
        return privacyPolicyArray;
    }

    public static class Builder {

        /**
         * The one instance every setter writes into; build() returns it directly, so one Builder
         * yields a single shared config however often build() is called.
         */
        private final LoginPageConfig config = new LoginPageConfig();

        /** Shows the login page as a dialog of width x height dp at (x, y), at the bottom or centred. */
        public Builder setDialogTheme(boolean dialogTheme, int width, int height, int x, int y, boolean bottom) {
            // All six values are stored together; passing false still overwrites the size and
            // position with whatever numbers are given.
            config.dialogTheme = dialogTheme;
            config.dialogWidth = width;
            config.dialogHeight = height;
            config.dialogX = x;
            config.dialogY = y;
            config.dialogBottom = bottom;
            return this;
        }

        public Builder setAuthActivityLayoutId(int layoutId) {
            config.authLayoutId = layoutId;
            return this;
        }

        /** color is a colour resource. */
        public Builder setStatusBar(int color, boolean lightColor, boolean hideStatusBar) {
            // Stored as given with no check; a config that never calls setStatusBar keeps 0 here
            // and false for both flags.
            config.statusBar_color = color;
            config.lightColor = lightColor;
            config.hideStatusBar = hideStatusBar;
            return this;
        }

        public Builder setprivacyRemindText(String text) {
            config.privacyRemindText = text;
            return this;
        }

        public Builder setAuthActivityViewIds(int navGobackId, int phoneTxtId, int brandTxtId, int loginBtnId,
                                              int loginLoadingId, int otherLoginId, int privacyCbId, int privacyTxtId) {
            // The eight IDs are positional and all ints, so swapping two arguments still compiles
            // but binds a role to the wrong view.
            config.navGobackId = navGobackId;
            config.phoneTxtId = phoneTxtId;
            config.brandTxtId = brandTxtId;
            config.loginBtnId = loginBtnId;
            config.loginLoadingId = loginLoadingId;
            config.otherLoginId = otherLoginId;
            config.privacyCbId = privacyCbId;
            config.privacyTxtId = privacyTxtId;
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            config.privacyLayoutId = layoutId;
            return this;
        }

        public Builder setWebviewActivityViewIds(int backId, int webViewId) {
            config.privacyBackId = backId;
            config.privacyWebViewId = webViewId;
            return this;
        }

        public Builder setExtendView(int viewId, View.OnClickListener listener) {
            // A later call with the same viewId replaces the earlier listener.
            config.viewArray.put(viewId, listener);
            return this;
        }

        public Builder setPrivacyPolicy(int viewId, String url) {
            // A later call with the same viewId replaces the earlier URL.
            config.privacyPolicyArray.put(viewId, url);
            return this;
        }

        /**
         * Returns the Builder's own instance, not a copy.
         */
        public LoginPageConfig build() {
            return config;
        }
    }
}
