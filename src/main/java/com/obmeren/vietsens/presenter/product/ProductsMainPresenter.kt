/*
 * Loads the product categories for the main products screen. The view is put in its loading state
 * first, then gets the list through setCategories on success or switches to the error state on
 * failure.
 */
package com.obmeren.vietsens.presenter.product

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.product.ProductsMainContact
import com.obmeren.vietsens.utils.RxUtil

class ProductsMainPresenter : RxPresenter<ProductsMainContact.View>(), ProductsMainContact.Presenter {
    override fun getCategories() {
        mView?.stateLoading()
        mDataManager.getCategoris()
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({
                    mView?.setCategories(it)
                }, {
                    it.printStackTrace()
                    mView?.stateError()
                }).run { addSubscribe(this) }
    }

}
