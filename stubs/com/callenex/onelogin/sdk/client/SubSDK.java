// Stand-in for the one-click login SDK (carrier sign-in service): there is no carrier here, so it
// shows the project's own login page and hands out a token made from the clock; not the real library.
package com.callenex.onelogin.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callenex.onelogin.sdk.ui.LoginPageConfig;
import com.callenex.onelogin.sdk.ui.OneLoginPageActivity;

import onelogin.core.internal.impl.auth.PrimaryLoginManager;
import onelogin.core.internal.impl.auth.SecondaryLoginManager;
import onelogin.core.internal.impl.model.LoginTypeHolder;

public class SubSDK {

    /** Opens OneLoginPageActivity drawn from config; its login button hands the token to callback. */
    public static void openLoginPage(Context context, LoginPageConfig config, SubCallback callback) {
        // Model "0" is the primary page; operator 0, as no carrier is known.
        LoginTypeHolder.getInstance().set("0", 0);
        PrimaryLoginManager manager = PrimaryLoginManager.getInstance();
        manager.setLoginPageConfig(config);
        manager.callback = callback;
        Intent intent = new Intent(context, OneLoginPageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Closes the open login page. */
    public static void quitActivity(Context context) {
        PrimaryLoginManager.getInstance().finishAuthActivity();
        SecondaryLoginManager.getInstance().finishAuthActivity();
    }
}
