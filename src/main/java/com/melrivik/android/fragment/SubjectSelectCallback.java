/*
 * Completes the switch to a chosen subject in SubjectPickerFragment. The HUD is shown in
 * onComplete. On success it requests widget pinning, marks the subject as recent in UserDataStore,
 * returns the subject id in a result Intent with RESULT_OK and finishes the activity. On error it
 * dismisses the HUD, reports the error and finishes without setting a result.
 */
package com.melrivik.android.fragment;

import android.app.Activity;
import android.content.Intent;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.VibrateUtils;
import com.melrivik.android.utils.WidgetPinHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

class SubjectSelectCallback implements LoadCallback<Boolean> {
    final SubjectPickerFragment owner;
    final KProgressHUD progressHud;
    final SubjectModel subject;

    SubjectSelectCallback(SubjectPickerFragment owner, KProgressHUD progressHud, SubjectModel subject) {
        this.owner = owner;
        this.progressHud = progressHud;
        this.subject = subject;
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onComplete() {
        progressHud.show();
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onSuccess(Boolean aBoolean) {
        progressHud.dismiss();
        WidgetPinHelper.requestPinWidget(false);
        // The subject is recorded as recent only after the request succeeds.
        UserDataStore.getInstance().markSubjectRecent(subject.subjectId);
        Intent intent = new Intent();
        // The calling screen reads the chosen subject id from this extra.
        intent.putExtra(VibrateUtils.xorDecode(""), subject.subjectId);
        owner.requireActivity().setResult(Activity.RESULT_OK, intent);
        CommonUtils.finishSafely(owner.requireActivity());
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onError(Exception exc) {
        progressHud.dismiss();
        CommonUtils.handleRequestError(exc);
        // The activity is also finished on error, leaving the default cancelled result because no
        // result was set.
        CommonUtils.finishSafely(owner.requireActivity());
    }
}
