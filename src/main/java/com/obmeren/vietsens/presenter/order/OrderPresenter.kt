/*
 * Pages through the order list. refresh() restarts at page 1 and more() moves to the next page,
 * and both share getOrder(). getOrder() reads the page field once to build the request and again
 * when the reply arrives, to choose whether the reply replaces the view's list or extends it.
 */
package com.obmeren.vietsens.presenter.order

import com.obmeren.vietsens.base.BaseFragment
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.order.OrderContact
import com.obmeren.vietsens.utils.RxUtil

class OrderPresenter : RxPresenter<OrderContact.View>(), OrderContact.Presenter {
    override fun refresh() {
        page = 1
        getOrder()
    }

    override fun more() {
        page++
        getOrder()
    }

    /**
     * The page number is 1-based and public. It is read again in the reply handler, so a refresh()
     * or more() during a request changes which branch handles that reply.
     */
    var page = 1

    private fun getOrder() {
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = BaseFragment.PAGE_SIZE

        val disposable = mDataManager.getOrders(map)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({ orders ->
                    if (page == 1) {
                        // The first page replaces the contents and then picks a state: zero orders
                        // gives the empty state, any other count gives the main state.
                        mView?.setContents(orders)
                        if (orders.isEmpty()) {
                            mView?.stateEmpty()
                        } else {
                            mView?.stateMain()
                        }
                    } else {
                        // Later pages are appended, even when they are empty.
                        mView?.setMore(orders)
                    }
                }, { t ->
                    // A failed later page keeps the rows shown and is asked for again by the next
                    // more().
                    if (page == 1) mView?.stateEmpty() else page--
                    t.printStackTrace()
                })
        addSubscribe(disposable)
    }
}
