package com.obmeren.vietsens.base

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Fragment with a presenter: getPresenter() is called once, when the view is first created, and the
 * result stays attached as mPresenter until the fragment is destroyed.
 */
abstract class BaseFragment<T : BasePresenter<*>> : SimpleFragment(), BaseView {

    /**
     * Null until the first onViewCreated, and null again after onDestroy.
     */
    protected var mPresenter: T? = null

    protected abstract fun getPresenter(): T?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view created again (after onDestroyView) keeps the presenter made the first time.
        if (mPresenter == null) {
            mPresenter = getPresenter()
            @Suppress("UNCHECKED_CAST")
            (mPresenter as BasePresenter<BaseView>?)?.attachView(this)
        }
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        // Cleared after detaching, so the fragment holds no presenter once it is destroyed.
        mPresenter = null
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
        // Same rule as BaseActivity.setMore: a page of 9 items ends load-more, and a page of 10
        // completes it.
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
        }
    }

    companion object {
        /**
         * Same value as BaseActivity.PAGE_SIZE. Each class reads its own copy, so the two must be
         * changed together.
         */
        const val PAGE_SIZE = 10
    }
}
