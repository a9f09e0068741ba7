/*
 * Loads one vendor's products page by page into the detail view. refresh stores the vendor id and
 * restarts at page 1, and more steps the page forward. Both query the data manager through
 * getProducts, where page 1 replaces the list and later pages are appended.
 */
package com.obmeren.vietsens.presenter.vendor

import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.vendor.VendorDetailContact
import com.obmeren.vietsens.utils.RxUtil

class VendorDetailPresenter : RxPresenter<VendorDetailContact.View>(), VendorDetailContact.Presenter {


    private var page = 1
    /**
     * Only refresh sets this, so calling more first makes getProducts throw when it reads it.
     */
    private lateinit var vendorId: String

    override fun refresh(vendorId: String) {
        page = 1
        this.vendorId = vendorId
        getProducts()
    }

    override fun more() {
        // Incremented before the request; a failed load steps it back, so the next more() asks
        // for that page again.
        page++
        getProducts()
    }


    private fun getProducts() {
        val params = HashMap<String, Any>()
        params["page"] = page
        params["vendor_id"] = vendorId
        params["pageSize"] = BaseActivity.PAGE_SIZE
        val disposable = mDataManager.getProducts(params)
            .compose(RxUtil.rxSchedulerHelper())
            .compose(RxUtil.handleMyResult())
            .subscribe({
                if (page == 1) {
                    mView?.stateMain()
                    // A null rows list throws here instead of showing an empty list.
                    mView?.setContents(it?.rows ?: throw NullPointerException())
                } else {
                    mView?.setMore(it.rows ?: throw NullPointerException())
                }
            }, {
                if (page > 1) page--
                ToastUtils.showLong(it.message)
                mView?.stateError()
            })
        addSubscribe(disposable)
    }
}
