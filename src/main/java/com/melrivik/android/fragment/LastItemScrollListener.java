/*
 * Scroll listener that, each time the list settles, updates the owning chat fragment's
 * scrolledToBottom flag and calls its onScrolledToBottom hook when the last item is fully visible.
 * It reads the owner's recyclerView and items directly instead of holding its own state.
 */
package com.melrivik.android.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class LastItemScrollListener extends RecyclerView.OnScrollListener {
    final ChatFragment owner;

    LastItemScrollListener(ChatFragment chatFragment) {
        owner = chatFragment;
    }

    // When scrolling stops, record whether the last item is fully visible and notify the owner if so
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (owner.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int position = ((LinearLayoutManager) owner.recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // Example: with 20 items, the flag is true only when position 19 is fully visible.
                owner.scrolledToBottom = position == owner.items.size() - 1;
                if (owner.scrolledToBottom) {
                    owner.onScrolledToBottom();
                }
            }
        }
    }
}
