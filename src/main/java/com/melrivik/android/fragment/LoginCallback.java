/*
 * Passes a login request's outcome to LoginFragment. Progress is shown in onComplete and hidden in
 * onSuccess or onError. Success then calls onLoginSucceeded, while errors are reported through
 * handleRequestError.
 */
package com.melrivik.android.fragment;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.android.utils.CommonUtils;

class LoginCallback implements LoadCallback<LoginResponse> {
    final LoginFragment fragment;

    LoginCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onComplete() {
        // Here onComplete shows progress, and the other two callbacks hide it.
        fragment.showProgress();
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onSuccess(LoginResponse loginResponse) {
        fragment.hideProgress();
        fragment.onLoginSucceeded();
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onError(Exception exc) {
        CommonUtils.handleRequestError(exc);
        fragment.hideProgress();
    }
}
