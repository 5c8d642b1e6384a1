/*
 * Keeps a banner-visibility flag as a boolean in private SharedPreferences and answers banner
 * requests. isBannerShown reads the flag with a default of true, and dismissBanner writes false.
 * Both request methods call the callback synchronously on the caller's thread with no banner and
 * no error.
 */
package com.melrivik.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrivik.android.App;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.activities.ActivityBanner;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.utils.StudyTimer;

public class BannerPrefs {

    private static final String bannerPrefsName = StudyTimer.unscramble("");

    private static boolean isBannerShown() {
        SharedPreferences prefs = App.getContext().getSharedPreferences(StudyTimer.unscramble("")
                , Context.MODE_PRIVATE);
        // Returns true when the key has never been written, so the banner counts as shown until
        // false is stored.
        return prefs.getBoolean(CreateRoomBody.decodeXorString(""), true);

    }

    public static void dismissBanner() {
        SharedPreferences prefs = App.getContext().getSharedPreferences(CreateRoomBody.decodeXorString("")
                , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        editor.putBoolean(StudyTimer.unscramble(""), false).apply();
    }

    public static void onStart() {

    }

    public static void requestBanner(ResultCallback<ActivityBanner> resultCallback) {
        // The callback receives a null banner and a null exception, so callers must handle a null
        // result.
        resultCallback.onResult(null, null);
    }

    public static void requestBannerLegacy(ResultCallback<ActivityBanner> resultCallback) {
        resultCallback.onResult(null, null);
    }
}
