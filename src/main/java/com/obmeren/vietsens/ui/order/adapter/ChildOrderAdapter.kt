/*
 * Binds each item of an order to a row in the order-detail list: product name, quantity, line
 * total formatted by price(), vendor name, and a thumbnail loaded with Glide.
 */
package com.obmeren.vietsens.ui.order.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.OrderItem
import com.obmeren.vietsens.utils.price

class ChildOrderAdapter(layoutResId: Int, data: MutableList<OrderItem>?) : BaseQuickAdapter<OrderItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: OrderItem) {
        helper.setText(R.id.tvTitle, item.product.name)
        // The quantity is shown with a leading space, so 3 becomes " x3".
        helper.setText(R.id.tvQuantity, " x${item.quantity}")
        // Shows the item's own total field, not a value computed here from price and quantity.
        helper.setText(R.id.tvDiscountPrice, item.total.price())
        helper.setText(R.id.tvSeller, "Cung cấp bởi ${item.product.vendor_name}")
        val thumbnail = helper.getView<ImageView>(R.id.ivThumbnail)
        GlideApp.with(mContext)
                .load("http://api.shop.example/resource/images/product/${item.product.thumb}")
                .into(thumbnail)
    }
}
