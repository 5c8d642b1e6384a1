/*
 * Each tap on this span passes the activity it was built with to H5Activity.openUserAgreement,
 * which launches from that activity.
 */
package com.melrivik.android.utils;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melrivik.android.activity.H5Activity;

final class UserAgreementSpan extends ClickableSpan {
    final Activity activity;

    UserAgreementSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        H5Activity.openUserAgreement(activity);
    }
}
