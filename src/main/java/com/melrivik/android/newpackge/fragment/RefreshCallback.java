/*
 * Carries CurrentLearningFragment's subject load result back to it: success goes to showSubjects,
 * errors go to the common request-error handler, and both stop the pull-to-refresh spinner.
 */
package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.manager.service.common.LoadCallback;

import java.util.List;

class RefreshCallback implements LoadCallback<List<SubjectModel>> {
    final CurrentLearningFragment owner;

    RefreshCallback(CurrentLearningFragment currentLearningFragment) {
        this.owner = currentLearningFragment;
    }

    @Override
    public void onComplete() {
        this.owner.refreshLayout.setRefreshing(true);
    }

    @Override
    public void onSuccess(List<SubjectModel> result) {
        // showSubjects runs before the spinner stops, so the lists are updated first.
        this.owner.showSubjects(result);
        this.owner.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(Exception e) {
        CommonUtils.handleRequestError(e);
        this.owner.refreshLayout.setRefreshing(false);
    }
}
