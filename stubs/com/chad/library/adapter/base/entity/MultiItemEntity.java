/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.MultiItemEntity):
 * the library is not served by any registry here. Written from the app's callers only.
 */
package com.chad.library.adapter.base.entity;

/** A row of a BaseMultiItemQuickAdapter; its item type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
