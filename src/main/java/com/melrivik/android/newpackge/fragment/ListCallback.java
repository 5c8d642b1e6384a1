/*
 * Receives a subject list from a load and stores it on the SubjectCatalog owner; errors go to the
 * common request-error handler and completion does nothing.
 */
package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

class ListCallback implements LoadCallback<List<SubjectModel>> {
    final SubjectCatalog owner;

    ListCallback(SubjectCatalog catalog) {
        this.owner = catalog;
    }

    @Override
    public void onSuccess(List<SubjectModel> result) {
        // The list is assigned as is, replacing any previous one.
        this.owner.subjects = result;
    }

    @Override
    public void onError(Exception e) {
        CommonUtils.handleRequestError(e);
    }

    @Override
    public void onComplete() {
    }
}
