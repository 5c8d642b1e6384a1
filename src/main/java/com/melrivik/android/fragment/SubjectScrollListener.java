/*
 * Scroll listener that acts only when the subject list comes to rest. It then asks the fragment
 * for the current position, selects it, stores that subject's id as the selected one, and
 * refreshes the selection display.
 */
package com.melrivik.android.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class SubjectScrollListener extends RecyclerView.OnScrollListener {

    final AddSubjectFragment fragment;

    SubjectScrollListener(AddSubjectFragment addSubjectFragment) {
        this.fragment = addSubjectFragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int position = this.fragment.findCurrentPosition();
            // -1 means no current position; any other value must be a valid index into
            // fragment.subjects.
            if (position > -1) {
                this.fragment.selectPosition(position);
                this.fragment.selectedSubjectId = this.fragment.subjects.get(position).subjectId;
                this.fragment.refreshSelection();
            }
        }
    }
}
