/*
 * Shows one shipment of cart products: a header label, the items with their thumbnails, quantities
 * and line totals, and the shipping price. The adapter is created lazily with no data when
 * initView attaches it. setData later swaps in the shipment's items and fills in the labels.
 */
package com.obmeren.vietsens.ui.product.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.ShipmentProduct
import com.obmeren.vietsens.utils.price

class ShipmentProductView : LinearLayout {

    private val adapter by lazy {
        ShipmentProductAdapter(R.layout.cart_shipment_item, null)
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.shipment_product, this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun setData(shipmentProduct: ShipmentProduct) {
        adapter.setNewData(shipmentProduct.item)
        // Position 0 hides the label, and any other value shows it; position 2, for example, reads
        // "Lần 2:".
        if (shipmentProduct.position == 0) {
            findViewById<TextView>(R.id.txt_position).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txt_position).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_position).text = "Lần ${shipmentProduct.position}:"
        }
        // A null shipping price sets null text, which leaves the field empty.
        findViewById<TextView>(R.id.tvPrice).text = shipmentProduct.priceShip?.price()
    }

    private class ShipmentProductAdapter(
        layoutResId: Int,
        data: MutableList<CartProduct>?
    ) : BaseQuickAdapter<CartProduct, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: CartProduct) {
            helper.setText(R.id.tvProduct, item.name)
            helper.setText(R.id.tvQuantity, "SL x${item.quantity}")
            // The line total is the unit price times the quantity: 20000 and 3 give 60000, which
            // is then formatted with price().
            helper.setText(R.id.tvPrice, (item.price * item.quantity).price())
            // Thumbnails load from a fixed product image path followed by the item's image name.
            GlideApp.with(mContext)
                .load("http://api.shop.example/resource/images/product/${item.image}")
                .into(helper.getView<ImageView>(R.id.ivThumbnail))

        }

    }
}
