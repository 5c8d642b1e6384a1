// Stand-in for BaseRecyclerViewAdapterHelper 2.x (MultiItemEntity): written from this app's callers, not the real library.
package com.chad.library.adapter.base.entity;

/** An item that tells BaseMultiItemQuickAdapter which row layout (view type) shows it. */
public interface MultiItemEntity {
    int getItemType();
}
