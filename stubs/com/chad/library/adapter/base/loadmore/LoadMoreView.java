/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.loadmore.LoadMoreView):
 * the library is not served by any registry here. Written from the app's callers only.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The footer row a BaseQuickAdapter shows while paging. A subclass gives the footer layout and
 * the ids of its three state views; the footer shows the one matching the current status.
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /** Binds the footer: only the view of the current status is visible. */
    public void convert(BaseViewHolder holder) {
        showView(holder, getLoadingViewId(), mLoadMoreStatus == STATUS_LOADING);
        showView(holder, getLoadFailViewId(), mLoadMoreStatus == STATUS_FAIL);
        showView(holder, getLoadEndViewId(), mLoadMoreStatus == STATUS_END);
    }

    private void showView(BaseViewHolder holder, int viewId, boolean show) {
        View view = holder.getView(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Layout of the footer row. */
    public abstract int getLayoutId();

    /** View shown while the next page loads. */
    protected abstract int getLoadingViewId();

    /** View shown when loading failed; tapping the footer then asks again. */
    protected abstract int getLoadFailViewId();

    /** View shown when there are no more pages. */
    protected abstract int getLoadEndViewId();
}
