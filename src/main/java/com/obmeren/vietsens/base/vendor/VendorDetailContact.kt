/*
 * View and presenter pair for a list of one vendor's products, set through setContents or setMore.
 */
package com.obmeren.vietsens.base.vendor

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Product

interface VendorDetailContact {
    interface View : BaseView {
        fun setContents(products: List<Product>)
        fun setMore(products: List<Product>)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Only this method carries the vendor id; more() takes none.
         */
        fun refresh(vendorId: String)
        fun more()
    }
}
