/*
 * Load callback for the subject list in AddSubjectFragment that drives its swipe-refresh indicator
 * and content view. On success it hands the list to setSubjects and stops refreshing. On error it
 * reports through the shared request-error handler, hides the content, and stops refreshing.
 */
package com.melrivik.android.fragment;

import android.view.View;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

class SubjectLoadCallback implements LoadCallback<List<SubjectModel>> {

    final AddSubjectFragment fragment;

    SubjectLoadCallback(AddSubjectFragment addSubjectFragment) {
        this.fragment = addSubjectFragment;
    }

    @Override
    public void onComplete() {
        this.fragment.refreshLayout.setRefreshing(true);
    }

    @Override
    public void onSuccess(List<SubjectModel> subjects) {
        this.fragment.setSubjects(subjects);
        this.fragment.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(Exception ex) {
        CommonUtils.handleRequestError(ex);
        // GONE removes the content from the layout, so no list stays visible after a failed load.
        this.fragment.contentView.setVisibility(View.GONE);
        this.fragment.refreshLayout.setRefreshing(false);
    }
}
