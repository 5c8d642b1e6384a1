package com.melrivik.android.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrivik.android.model.SubjectModel;

class SubjectScrollListener extends RecyclerView.OnScrollListener {

    final AddSubjectFragment facade;

    SubjectScrollListener(AddSubjectFragment addSubjectFragment) {
        this.facade = addSubjectFragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == 0) {
            newState = this.facade.findCurrentPosition();
            if (newState > -1) {
                this.facade.selectPosition(newState);
                this.facade.selectedSubjectId = ((SubjectModel) this.facade.subjects.get(newState)).subjectId;
                this.facade.refreshSelection();
            }
        }
    }
}
