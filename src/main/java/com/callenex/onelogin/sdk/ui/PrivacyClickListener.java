package com.callenex.onelogin.sdk.ui;

import android.content.Intent;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

/**
 * Opens AgreeMentActivity and passes the given URL as the "web_intent" extra.
 */
public class PrivacyClickListener implements View.OnClickListener{

    private OneLoginPageActivity activity;
    private String url;

    public PrivacyClickListener(OneLoginPageActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View paramView) {
        Tracker.onClick(paramView);

        try {
            Intent localIntent = new Intent(activity, AgreeMentActivity.class);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK. A failure to start the activity is only
            // printed.
            localIntent.addFlags(268435456);
            localIntent.putExtra("web_intent", url);
            this.activity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
