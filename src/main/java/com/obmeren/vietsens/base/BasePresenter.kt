package com.obmeren.vietsens.base

/**
 * A presenter talks to its view only between attachView and detachView.
 */
interface BasePresenter<T : BaseView> {

    fun attachView(view: T)

    /**
     * Called from the owning screen's onDestroy. The view must not be used after this call.
     */
    fun detachView()
}
