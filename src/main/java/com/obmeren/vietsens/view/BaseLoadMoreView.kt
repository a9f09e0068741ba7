package com.obmeren.vietsens.view

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.obmeren.vietsens.R

/**
 * The paging footer the app's lists use: a spinner while loading, a retry text on failure and an
 * end text when there are no more pages (layout view_load_more).
 */
class BaseLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    /**
     * All three ids must exist in view_load_more; the base class shows one of them at a time
     * depending on the load state.
     */
    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
