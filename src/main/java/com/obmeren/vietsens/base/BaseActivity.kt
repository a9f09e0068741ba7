package com.obmeren.vietsens.base

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Activity with a presenter: getPresenter() is called once, before initEventAndData, and the result
 * is attached as mPresenter until the activity is destroyed.
 */
abstract class BaseActivity<T : BasePresenter<*>> : SimpleActivity(), BaseView {

    /**
     * Null before onViewCreated, and for good if getPresenter returns null.
     */
    protected var mPresenter: T? = null

    protected abstract fun getPresenter(): T?

    override fun onViewCreated() {
        super.onViewCreated()
        mPresenter = getPresenter()
        // Every subclass implements its presenter's view contract, so the presenter gets this
        // activity as its view.
        @Suppress("UNCHECKED_CAST")
        (mPresenter as BasePresenter<BaseView>?)?.attachView(this)
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so the presenter stops calling this view before it is
        // torn down.
        mPresenter?.detachView()
        super.onDestroy()
    }

    override fun showErrorMsg(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun stateMain() {
    }

    override fun stateLoading() {
    }

    override fun stateError() {
    }

    override fun stateEmpty() {
    }

    /**
     * A page shorter than PAGE_SIZE is the last one: load-more ends; a full page lets it load again.
     */
    protected fun setMore(adapter: BaseQuickAdapter<*, *>, size: Int) {
        // For example, a page of 7 items ends load-more. A page of 10 lets it load again, even if
        // the next page turns out empty.
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
        }
    }

    companion object {
        /**
         * setMore treats any page with fewer than 10 items as the last one.
         */
        const val PAGE_SIZE = 10
    }
}
