/*
 * Adapts a UserInfo load to a boolean ResultCallback: success reports true, and an error reports
 * false with the exception. The loaded UserInfo itself and onComplete are not passed on, and a
 * null callback makes every event a no-op.
 */
package com.melrivik.android.manager;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.user.UserInfo;

class UserInfoCallback implements LoadCallback<UserInfo> {
    final UserManager owner;
    final ResultCallback callback;

    UserInfoCallback(UserManager owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(UserInfo data) {
        if (callback != null) callback.onResult(true, null);
    }

    @Override
    public void onError(Exception e) {
        if (callback != null) callback.onResult(false, e);
    }

    @Override
    public void onComplete() {
    }
}
