/*
 * Shows the details of one order. initEventAndData takes the order from the launching intent, or
 * asks the presenter to load it by id. setOrder is the view callback: it fills the header, the
 * address, the item list and the price totals. Cancelling opens a confirmation dialog that passes
 * the order's _id to the presenter. On success, orderCancelSuccess shows a toast and renders the
 * returned order again.
 */
package com.obmeren.vietsens.ui.order.activity

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.order.OrderDetailContact
import com.obmeren.vietsens.model.bean.Order
import com.obmeren.vietsens.presenter.order.OrderDetailPresenter
import com.obmeren.vietsens.ui.order.adapter.ChildOrderAdapter
import com.obmeren.vietsens.utils.price
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity<OrderDetailContact.Presenter>(), OrderDetailContact.View {
    // The adapter starts with no data. setOrder gives it rows through setNewData each time an
    // order is rendered.
    private val childOrderAdapter: ChildOrderAdapter by lazy { ChildOrderAdapter(R.layout.item_child_order, null) }
    private var order: Order? = null
    override val layout: Int
        get() = R.layout.activity_order_detail

    // Every call builds a new OrderDetailPresenter; the base class calls it once.
    override fun getPresenter(): OrderDetailContact.Presenter
        = OrderDetailPresenter()

    override fun initEventAndData() {
        setToolBar(toolbar, "Đơn hàng")
        recyclerView.adapter = childOrderAdapter
        // Use the passed order if present, otherwise load it by id
        intent.getParcelableExtra<Order>("order")?.run { setOrder(this) } ?: run {
            intent.getStringExtra("order_id")?.let {
                mPresenter?.getOrder(it)
            }
        }
    }

    override fun setOrder(order: Order) {
        this.order = order
        tvOrderCode.text = order.code
        tvOrderTime.text = TimeUtils.date2String(order.createdDate, "HH:mm dd/MM/yyyy")
        tvOrderStatus.text = order.status.name
        tvFullName.text = order.full_name
        tvPhone.text = order.phone_number
        // Joins the street address, ward, district and province in that order, separated by
        // commas.
        tvAddress.text = "${order.receiver_address}, ${order.receiver_administrative.ward.name}, ${order.receiver_administrative.district.name}, ${order.receiver_administrative.province.name}"
        childOrderAdapter.setNewData(order.items)
        txt_total_price1.text = order.products_price.price()
        txt_price_ship.text = order.ship_price.price()
        // The two raw amounts are added before formatting. For example, products 100000 plus
        // shipping 20000 gives 120000, which is then passed through price().
        txtPriceTotal.text = (order.products_price + order.ship_price).price()
        // Only orders with status id 0 can be cancelled
        if (order.status.id != 0) {
            tv_cancel.visibility = View.GONE
        } else {
            tv_cancel.visibility = View.VISIBLE
        }
        // The listener is replaced on every render and captures the order passed to this call.
        // After a successful cancel, it refers to the returned order's _id.
        tv_cancel.setOnClickListener {
            MaterialDialog(this).apply {
                message(text = "Bạn có chắc chắn huỷ đơn hàng này?")
                positiveButton(text = "Huỷ đơn hàng") {
                    mPresenter?.orderCancel(order._id)
                }
                negativeButton(text = "Không huỷ")
            }.show()
        }
    }

    override fun orderCancelSuccess(order: Order) {
        ToastUtils.showLong("Bạn đã huỷ đơn hàng thành công")
        // Rendering the returned order again refreshes every field, and the status check then sets
        // the cancel button's visibility.
        setOrder(order)
    }
}
