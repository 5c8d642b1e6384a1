package com.melrivik.android.utils;

import android.app.Application;
import android.text.TextUtils;

import com.melrivik.android.manager.UserManager;
import com.melrivik.android.sync.UserDataStore;

import onelogin.core.internal.impl.model.LoginTypeHolder;

/**
 * 应用初始化: App.init runs init once the privacy terms are agreed, MainActivity runs initialize for the signed-in user.
 */
public class ApplicationInitializer {

    /** Renews the signed-in user's tokens at each start. */
    public static void init(Application application) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            UserManager.getInstance().renewLease();
        }
    }

    /** Runs the user's data migrations that are not done yet (the flags of UserManager). */
    public static void initialize() {
        UserDataStore.getInstance().syncAll((done, e) -> {
        });
    }

    /** The carrier of the one-click login (1, 2 or 3; 0 when none). */
    public static int getAppType() {
        return LoginTypeHolder.getInstance().getType();
    }
}
