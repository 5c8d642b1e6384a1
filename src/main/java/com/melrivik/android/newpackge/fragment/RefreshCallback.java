package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.manager.service.common.LoadCallback;

import java.util.List;

class RefreshCallback implements LoadCallback<List<SubjectModel>> {
    final /* synthetic */ CurrentLearningFragment owner;

    RefreshCallback(CurrentLearningFragment currentLearningFragment) {
        this.owner = currentLearningFragment;
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onComplete() {
        this.owner.refreshLayout.setRefreshing(true);
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onSuccess(List<SubjectModel> result) {
        this.owner.showSubjects(result);
        this.owner.refreshLayout.setRefreshing(false);
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onError(Exception e) {
        CommonUtils.handleRequestError(e);
        this.owner.refreshLayout.setRefreshing(false);
    }
}
