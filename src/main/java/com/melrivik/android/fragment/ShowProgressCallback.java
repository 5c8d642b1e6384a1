/*
 * Handles a Boolean request for AddSubjectFragment. The HUD is shown in onComplete and dismissed
 * in onSuccess or onError, and both of those finish the host activity. Success also requests
 * widget pinning. No result code is set, and errors are not reported to the user.
 */
package com.melrivik.android.fragment;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.WidgetPinHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

class ShowProgressCallback implements LoadCallback<Boolean> {
    final AddSubjectFragment owner;
    final KProgressHUD progressHud;

    ShowProgressCallback(AddSubjectFragment owner, KProgressHUD progressHud) {
        this.owner = owner;
        this.progressHud = progressHud;
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onComplete() {
        progressHud.show();
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onSuccess(Boolean aBoolean) {
        progressHud.dismiss();
        WidgetPinHelper.requestPinWidget(false);
        CommonUtils.finishSafely(owner.requireActivity());
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onError(Exception exc) {
        progressHud.dismiss();
        CommonUtils.finishSafely(owner.requireActivity());
    }
}
