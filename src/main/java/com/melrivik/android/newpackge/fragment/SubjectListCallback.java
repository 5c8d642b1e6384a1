/*
 * Passes a loaded subject list to ImportSubjectFragment through its static setSubjects, sends
 * errors to the common request-error handler and does nothing on completion.
 */
package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

class SubjectListCallback implements LoadCallback<List<SubjectModel>> {
    final ImportSubjectFragment owner;

    SubjectListCallback(ImportSubjectFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(List<SubjectModel> result) {
        // The fragment is passed explicitly because setSubjects is static.
        ImportSubjectFragment.setSubjects(this.owner, result);
    }

    @Override
    public void onError(Exception e) {
        CommonUtils.handleRequestError(e);
    }

    @Override
    public void onComplete() {
    }
}
