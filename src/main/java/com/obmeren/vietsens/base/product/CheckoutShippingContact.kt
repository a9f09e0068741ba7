/*
 * View and presenter pair for a checkout step that shows ShipmentProduct entries; both presenter
 * methods take no arguments.
 */
package com.obmeren.vietsens.base.product

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.ShipmentProduct

interface CheckoutShippingContact {
    interface View : BaseView {
        fun setContent(shipmentProducts: List<ShipmentProduct>)
        fun orderSuccess()
    }
    interface Presenter : BasePresenter<View> {
        fun getData()
        fun order()
    }
}
