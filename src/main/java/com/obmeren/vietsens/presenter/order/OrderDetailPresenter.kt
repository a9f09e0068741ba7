/*
 * Loads one order's detail and cancels an order for the view. Both calls go through mDataManager
 * with the RxUtil scheduler and result transformers. The unwrapped result goes to the view, and is
 * dropped if no view is attached.
 */
package com.obmeren.vietsens.presenter.order

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.order.OrderDetailContact
import com.obmeren.vietsens.utils.RxUtil

class OrderDetailPresenter : RxPresenter<OrderDetailContact.View>(), OrderDetailContact.Presenter {
    override fun getOrder(orderId: String) {
        val disposable = mDataManager.getOrderDetail(orderId)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({ order ->
                    mView?.setOrder(order)
                }, {

                })
        // Handing the subscription to addSubscribe keeps it with the presenter's other
        // subscriptions.
        addSubscribe(disposable)
    }

    override fun orderCancel(orderId: String) {
        // The cancel request takes a map body, and only the "order_id" key is sent.
        val maps = HashMap<String, Any>()
        maps["order_id"] = orderId
        val disposable = mDataManager.orderCancel(maps)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({ order ->
                    mView?.orderCancelSuccess(order)
                }, {

                })
        addSubscribe(disposable)
    }
}
