/*
 * BaseActivity is the base of the app's activities. It records each live instance in a static list
 * so finishAll can close them all. It also provides status bar colour helpers and pins the font
 * scale to 1 so text ignores the system font size.
 */
package com.melrivik.android.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrivik.android.utils.CommonUtils;

import java.util.LinkedList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class BaseActivity extends AppCompatActivity {
    /**
     * Entries are added in onCreate and removed in onDestroy. The list is not synchronized, so it
     * should only be touched on the main thread, where lifecycle callbacks run.
     */
    private static final List<Activity> activeActivities = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeActivities.remove(this);
    }

    public static void finishAll() {
        for (Activity activity : activeActivities) {
            CommonUtils.finishSafely(activity);
        }
        // Clearing drops the references at once; a later onDestroy removing an absent entry just
        // returns false.
        activeActivities.clear();
    }

    public void setLightStatusBar() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);
    }

    public void setDarkStatusBar() {
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        StatusBarCompat.cancelLightStatusBar(this);
    }

    public void setTranslucentStatusBar() {
        StatusBarCompat.translucentStatusBar(this);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Any system font size setting is overridden to 1.0. The configuration is updated only
        // when it differs, which avoids redoing it on every getResources call.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
}
