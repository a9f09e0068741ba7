/*
 * Binds each order to one row of an order list: title, code, creation time and status. It also
 * registers root_view, so clicks on it reach the adapter's child-click listener.
 */
package com.obmeren.vietsens.ui.order.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.Order

class OrderAdapter(layoutResId: Int, data: MutableList<Order>?) : BaseQuickAdapter<Order, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Order) {
        // The first item's product name serves as the order title
        helper.setText(R.id.tvOrderTitle, item.items[0].product.name)
        helper.setText(R.id.tvOrderCode, item.code)
        helper.setText(R.id.tvOrderTime, TimeUtils.date2String(item.createdDate, "HH:mm dd/MM/yyyy"))
        helper.setText(R.id.tvOrderStatus, item.status.name)
        helper.addOnClickListener(R.id.root_view)
    }
}
