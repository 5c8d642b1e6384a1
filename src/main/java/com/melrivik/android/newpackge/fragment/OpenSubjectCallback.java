/*
 * Reacts to opening a subject from CurrentLearningFragment. onComplete shows the fragment's
 * loading view, and both onSuccess and onError hide it and finish the activity. Only success also
 * offers a widget pin and marks the subject as recent in UserDataStore, using the subject kept
 * from the constructor.
 */
package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.WidgetPinHelper;

class OpenSubjectCallback implements LoadCallback<Boolean> {
    final CurrentLearningFragment owner;
    final SubjectModel subject;

    OpenSubjectCallback(CurrentLearningFragment currentLearningFragment, SubjectModel subjectModel) {
        this.owner = currentLearningFragment;
        this.subject = subjectModel;
    }

    @Override
    public void onComplete() {
        this.owner.showLoading();
    }

    @Override
    public void onSuccess(Boolean result) {
        this.owner.hideLoading();
        WidgetPinHelper.requestPinWidget(false);
        UserDataStore.getInstance().markSubjectRecent(this.subject.subjectId);
        CommonUtils.finishSafely(this.owner.requireActivity());
    }

    @Override
    public void onError(Exception e) {
        this.owner.hideLoading();
        CommonUtils.finishSafely(this.owner.requireActivity());
    }
}
