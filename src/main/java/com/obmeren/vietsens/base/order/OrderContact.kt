/*
 * View and presenter pair for a list of orders that the view takes through setContents or setMore;
 * neither presenter method takes an argument.
 */
package com.obmeren.vietsens.base.order

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Order

interface OrderContact {
    interface View : BaseView {
        fun setContents(orders: List<Order>)
        fun setMore(orders: List<Order>)
    }
    interface Presenter : BasePresenter<View> {
        fun refresh()
        fun more()
    }
}
