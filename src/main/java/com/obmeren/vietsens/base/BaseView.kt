package com.obmeren.vietsens.base

/**
 * What every presenter may ask of its screen: errors, the four content states and the progress
 * dialog.
 */
interface BaseView {

    fun showErrorMsg(msg: String)

    /**
     * stateMain, stateLoading, stateError and stateEmpty do nothing in BaseActivity and
     * BaseFragment. RootActivity overrides them to switch views.
     */
    fun stateMain()

    fun stateLoading()

    fun stateError()

    fun stateEmpty()

    fun showProgressDialog()

    fun dismissProgressDialog()
}
