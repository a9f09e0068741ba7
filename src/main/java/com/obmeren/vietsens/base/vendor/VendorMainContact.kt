/*
 * View and presenter pair for a list of Vendor entries, with no id needed by either presenter
 * method.
 */
package com.obmeren.vietsens.base.vendor

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Vendor

interface VendorMainContact {
    interface View : BaseView {
        fun setContents(vendors: List<Vendor>)
        fun setMore(vendors: List<Vendor>)
    }
    interface Presenter : BasePresenter<View> {
        fun refresh()
        fun more()
    }
}
