/*
 * Handles the result of an add-owned-subject request made from AddSubjectFragment, using the
 * progress HUD that the fragment passed in. On success it dismisses the HUD, shows a toast,
 * refreshes the fragment's list, requests widget pinning, sets RESULT_OK on the host activity and
 * finishes it. On failure it reports the error, dismisses the HUD and refreshes the list, but
 * leaves the screen open so the user stays on it.
 */
package com.melrivik.android.fragment;

import android.app.Activity;

import com.melrivik.android.R;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

class AddOwnedSubjectCallback implements LoadCallback<Boolean> {
    final AddSubjectFragment fragment;
    final KProgressHUD progressHud;

    AddOwnedSubjectCallback(AddSubjectFragment addSubjectFragment, KProgressHUD kProgressHUD) {
        this.fragment = addSubjectFragment;
        this.progressHud = kProgressHUD;
    }

    /**
     * Nothing happens here, so this callback never shows the HUD; it only dismisses it.
     */
    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onComplete() {
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onSuccess(Boolean aBoolean) {
        progressHud.dismiss();
        ToastUtils.showToastRes(R.string.subject_add_owned_success);
        fragment.refreshList();
        WidgetPinHelper.requestPinWidget(false);
        // The result is set before the finish so that the calling screen receives RESULT_OK rather
        // than the default cancelled result.
        fragment.requireActivity().setResult(Activity.RESULT_OK);
        CommonUtils.finishSafely(fragment.requireActivity());
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onError(Exception exc) {
        CommonUtils.handleRequestError(exc);
        progressHud.dismiss();
        fragment.refreshList();
    }
}
