/*
 * Keeps GuideFragment's auto-scroll in step with touch. It resumes auto-scroll when scrolling goes
 * idle, stops it while the user drags, and re-selects the page indicator on every scroll-state
 * change.
 */
package com.melrivik.android.fragment;

import androidx.recyclerview.widget.RecyclerView;

class AutoScrollListener extends RecyclerView.OnScrollListener {
    final GuideFragment fragment;

    AutoScrollListener(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.startAutoScroll();
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fragment.stopAutoScroll();
        }
        int currentPosition = fragment.getCurrentPosition();
        if (currentPosition > -1) {
            // The modulo folds an ever-growing position onto an image index, so guideImages must
            // not be empty. For example, with 3 images, position 7 selects page 1; a position of
            // -1 is skipped.
            fragment.selectPage(currentPosition % GuideFragment.guideImages.size());
        }
    }
}
