/*
 * Opens AgreeMentActivity for one URL when its view is clicked, passing the URL in the
 * "web_intent" extra that AgreeMentActivity loads.
 */
package com.callenex.onelogin.sdk.ui;

import android.content.Intent;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

public class PrivacyClickListener implements View.OnClickListener{

    private OneLoginPageActivity activity;
    private String url;

    public PrivacyClickListener(OneLoginPageActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);

        try {
            Intent intent = new Intent(activity, AgreeMentActivity.class);
            // A failure to start the activity is only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This key must match the one AgreeMentActivity reads in loadWebView.
            intent.putExtra("web_intent", url);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
