/*
 * Loads the vendor list page by page and asks for each vendor's products as well. refresh shows
 * the loading state and restarts at page 1, and more steps forward. getVendors sends the query and
 * routes the result by page number.
 */
package com.obmeren.vietsens.presenter.vendor

import com.obmeren.vietsens.base.BaseFragment
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.vendor.VendorMainContact
import com.obmeren.vietsens.utils.RxUtil

class VendorMainPresenter : RxPresenter<VendorMainContact.View>(), VendorMainContact.Presenter {


    /**
     * Next page to request, starting at 1.
     */
    private var page = 1

    override fun refresh() {
        mView?.stateLoading()
        page = 1
        getVendors()
    }

    override fun more() {
        // Pages after the first are appended through setMore.
        page++
        getVendors()
    }


    private fun getVendors() {
        val params = HashMap<String, Any>()
        params["page"] = page
        params["pageSize"] = BaseFragment.PAGE_SIZE
        params["includeProduct"] = true
        val disposable = mDataManager.getVendors(params)
            .compose(RxUtil.rxSchedulerHelper())
            .compose(RxUtil.handleMyResult())
            .subscribe({
                if (page == 1) {
                    // Only the first page chooses between the main and empty states; an empty
                    // later page still goes to setMore.
                    if (it.isNotEmpty()) mView?.stateMain() else mView?.stateEmpty()
                    mView?.setContents(it)
                } else {
                    mView?.setMore(it)
                }
            }, {
                it.printStackTrace()
                // The next more() asks for the failed page again.
                if (page > 1) page--
                mView?.stateError()
            })
        addSubscribe(disposable)
    }
}
