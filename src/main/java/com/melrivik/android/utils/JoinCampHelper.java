/*
 * Decides which camp entry, if any, to offer and opens it. getCurrentCamp returns nothing when the
 * cached config is missing or disabled. Otherwise a URL remembered in UserManager wins over
 * matching the CommonUtils.formatDate string against the config list. openCamp remembers the first
 * URL it opens, so later lookups return that URL. bindCampView hides or shows a view and wires its
 * click to openCamp.
 */
package com.melrivik.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.activities.JoinCamp;
import com.melrivik.android.model.activities.JoinCampConfig;
import com.melrivik.android.sync.ActivityConfigCache;

import java.util.Date;

public class JoinCampHelper {

    private static JoinCampHelper instance = null;

    public static JoinCampHelper getInstance() {
        if (instance == null) {
            synchronized (JoinCampHelper.class) {
                if (instance == null) {
                    instance = new JoinCampHelper();
                }
            }
        }
        return instance;
    }

    public JoinCamp getCurrentCamp() {
        JoinCampConfig config = ActivityConfigCache.getInstance()
                .getCampConfig();
        // This check runs before the remembered URL is read, so a disabled config also hides a
        // camp that was already opened.
        if (null == config || !config.enable) {
            return null;
        }

        String date = CommonUtils.formatDate((Date) null);
        String currentUrl = UserManager.getInstance().getCampUrl();
        // The remembered URL is wrapped with the current date string, and the config list is not
        // consulted.
        if (!TextUtils.isEmpty(currentUrl)) {
            return new JoinCamp(date, currentUrl);
        }

        // Returns the first entry whose date string matches; if none match, the result is null.
        for (JoinCamp camp : config.configList) {
            if (date.equals(camp.date)) {
                return camp;
            }
        }

        return null;
    }

    public void openCamp(Context context, JoinCamp camp) {
        String currentUrl = UserManager.getInstance().getCampUrl();
        //save if not record.
        if (TextUtils.isEmpty(currentUrl)) {
            UserManager.getInstance().setCampUrl(camp.url);
        }

        EventReporter.sendBaseEmpty();
        H5Activity.start(context, "",
                CommonUtils.fillCurrentValue(camp.url), true);
    }

    public void bindCampView(Context context, View campView) {
        final JoinCamp todayCamp = JoinCampHelper.getInstance().getCurrentCamp();
        if (null == todayCamp) {
            campView.setVisibility(View.GONE);
            return;
        }

        campView.setVisibility(View.VISIBLE);
        // The camp is captured at bind time, so a click opens that entry even if the config
        // changes before the view is bound again.
        campView.setOnClickListener(v -> onCampClicked(context, todayCamp, v));
    }

    private static void onCampClicked(Context context, JoinCamp todayCamp, View v) {
        Tracker.onClick(v);
        JoinCampHelper.getInstance().openCamp(context, todayCamp);
    }

}
