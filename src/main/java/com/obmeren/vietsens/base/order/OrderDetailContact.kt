/*
 * View and presenter pair for one order, where presenter methods take an order id string and view
 * methods receive an Order.
 */
package com.obmeren.vietsens.base.order

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Order

interface OrderDetailContact {
    interface View : BaseView {
        fun setOrder(order: Order)
        fun orderCancelSuccess(order: Order)
    }
    interface Presenter : BasePresenter<View> {
        fun getOrder(orderId: String)
        fun orderCancel(orderId: String)
    }
}
