package com.melrivik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callenex.onelogin.sdk.client.SubSDK;
import com.google.gson.Gson;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.onelogin.OneLoginToken;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;

/** Opens the one-click login page and signs in with the token it hands back. */
public class LoginTransitActivity extends BaseActivity {
    boolean loginInProgress;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginTransitActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubSDK.openLoginPage(this, OneLoginViewConfig.initXmlConfig(this), this::onLoginPageResult);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // shown again with no login under way: the user left the login page
        if (!loginInProgress) {
            finish();
        }
    }

    private void onLoginPageResult(boolean success, String result) {
        if (!success) {
            // the page could not be shown: sign in with a code instead
            LoginActivity.startWithFlag(this, false);
            finish();
            return;
        }
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        OneLoginToken token = new Gson().fromJson(result, OneLoginToken.class);
        String auth = token.others == null ? null : token.others.gwAuth;
        UserManager.getInstance().loginWithOnePass(new LoginBodyOnePass(token.token, token.operator, auth),
                new LoginTransitCallback(this, System.currentTimeMillis()));
    }

    void onLoginSuccess() {
        SubSDK.quitActivity(this);
        MainActivity.startActivity(this);
        finish();
    }
}
