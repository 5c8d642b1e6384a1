package com.melrivik.android.fragment;

import android.view.View;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

class SubjectLoadCallback implements LoadCallback<List<SubjectModel>> {

    final AddSubjectFragment facade;

    SubjectLoadCallback(AddSubjectFragment addSubjectFragment) {
        this.facade = addSubjectFragment;
    }

    @Override
    public void onComplete() {
        this.facade.refreshLayout.setRefreshing(true);
    }

    @Override
    public void onSuccess(List<SubjectModel> subjects) {
        this.facade.setSubjects(subjects);
        this.facade.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(Exception ex) {
        CommonUtils.handleRequestError(ex);
        this.facade.contentView.setVisibility(View.GONE);
        this.facade.refreshLayout.setRefreshing(false);
    }
}
