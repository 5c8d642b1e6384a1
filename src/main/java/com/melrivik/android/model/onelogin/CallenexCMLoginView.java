/*
 * Builds a custom content view for the one-click login page. It inflates the login layout into
 * itself, wires the back button and the account-login link to click handlers that first pass the
 * view to Tracker.onClick, and hides the submit, agreement and provider parts.
 */
package com.melrivik.android.model.onelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.LoginActivity;
import com.callenex.onelogin.sdk.client.SubSDK;

public class CallenexCMLoginView extends RelativeLayout {
    public CallenexCMLoginView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.callenex_login_activity, this, true);
        view.findViewById(R.id.callenex_login_nav_back).setOnClickListener(v -> {
            Tracker.onClick(v);
            SubSDK.quitActivity(context);
        });
        // The submit and agreement areas are INVISIBLE, so they keep their layout space, while the
        // provider line below is GONE and takes no space.
        view.findViewById(R.id.callenex_login_submit_layout).setVisibility(INVISIBLE);
        view.findViewById(R.id.callenex_login_agree_layout).setVisibility(INVISIBLE);
        view.findViewById(R.id.account_Login).setOnClickListener(v -> {
            Tracker.onClick(v);
            LoginActivity.startWithFlag(context, true);
        });
        view.findViewById(R.id.callenex_login_provider).setVisibility(GONE);
    }
}
