/*
 * Base presenter that holds a view reference between attachView and detachView and collects Rx
 * subscriptions so they can be cancelled together. addSubscribe creates the CompositeDisposable
 * lazily. detachView drops the view and calls clear, which disposes current subscriptions but
 * keeps the container usable.
 */
package com.obmeren.vietsens.base

import com.obmeren.vietsens.model.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class RxPresenter<T : BaseView> : BasePresenter<T> {
    protected var mDataManager =
            DataManager.getInstance()

    protected var mView: T? = null
    protected var mCompositeDisposable: CompositeDisposable? = null

    protected fun unSubscribe() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
        }
    }

    protected fun addSubscribe(subscription: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable =
                    CompositeDisposable()
        }
        mCompositeDisposable!!.add(subscription)
    }

    override fun attachView(view: T) {
        mView = view
    }

    override fun detachView() {
        mView = null
        unSubscribe()
    }
}
