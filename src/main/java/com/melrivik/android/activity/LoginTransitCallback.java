/*
 * Handles the result of a login request made for LoginTransitActivity. Both outcomes report the
 * milliseconds since startTime, cast to int, along with a success flag. On success it hides the
 * loading indicator and calls the activity's onLoginSuccess. On error it clears the activity's
 * loginInProgress flag, hides loading and passes the exception to CommonUtils.handleRequestError.
 */
package com.melrivik.android.activity;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;

class LoginTransitCallback implements LoadCallback<LoginResponse> {
    final LoginTransitActivity activity;
    final long startTime;

    LoginTransitCallback(LoginTransitActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onComplete() {
        CommonUtils.showLoading(activity);
    }

    @Override
    public void onSuccess(LoginResponse data) {
        EventReporter.sendTextTypeFlag(null, (int) (System.currentTimeMillis() - startTime), true);
        CommonUtils.hideLoading();
        activity.onLoginSuccess();
    }

    @Override
    public void onError(Exception e) {
        EventReporter.sendTextTypeFlag(LoginBodyOnePass.decodeXorString(""), (int) (System.currentTimeMillis() - startTime), false);
        // The success path never clears this flag; only a failure resets it here, so the activity
        // can start another attempt.
        activity.loginInProgress = false;

        CommonUtils.hideLoading();
        CommonUtils.handleRequestError(e);
    }
}
