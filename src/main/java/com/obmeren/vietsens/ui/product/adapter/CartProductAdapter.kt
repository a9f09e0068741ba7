/*
 * Binds cart rows: name, vendor name after a fixed label, formatted price, quantity and a
 * thumbnail. The remove, decrease and increase icons are registered as child clicks. Taps on them
 * go to the adapter's item-child click listener, which must tell them apart by view id and change
 * the cart itself.
 */
package com.obmeren.vietsens.ui.product.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.utils.price

class CartProductAdapter(layoutRes: Int, data: List<CartProduct>?) :
    BaseQuickAdapter<CartProduct, BaseViewHolder>(layoutRes, data) {
    override fun convert(helper: BaseViewHolder, item: CartProduct) {
        helper
            .setText(R.id.txt_name, item.name)
            .setText(R.id.tvSeller, "Cung cấp bởi: " + item.vendorName)
            .setText(R.id.tvDiscountPrice, item.price.price())
            .setText(R.id.tvQuantity, item.quantity.toString())

        GlideApp.with(mContext)
            .load("http://api.shop.example/resource/images/product/" + item.image)
            .into(helper.getView<ImageView>(R.id.ivThumbnail))

        helper.addOnClickListener(R.id.ivRemove)
        helper.addOnClickListener(R.id.ivDecrease)
        helper.addOnClickListener(R.id.ivIncrease)
    }

}
