/*
 * Binds Product items into compact horizontal cells with the first image, name, formatted price
 * and star rating. Unlike the large product cells, it binds no vendor details and sets no click
 * listener.
 */
package com.obmeren.vietsens.ui.product.adapter

import android.widget.ImageView
import android.widget.RatingBar

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.utils.price

class ProductHorizontalAdapter(layoutRes: Int, data: List<Product>) : BaseQuickAdapter<Product, BaseViewHolder>(layoutRes, data) {
    override fun convert(helper: BaseViewHolder, item: Product) {
        val imgView = helper.getView<ImageView>(R.id.image_view)

        // Empty or null image lists clear the recycled view's load and show the placeholder.
        if (item.images?.size ?: 0 > 0) {
            // The placeholder covers the time the load takes, and the error drawable replaces a
            // failed load.
            GlideApp.with(mContext)
                .load("http://api.shop.example/resource/images/product/${item.images?.get(0)}")
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.ic_placeholder_product)
                .error(R.drawable.ic_placeholder_product)
                .into(imgView)
        } else {
            GlideApp.with(mContext).clear(imgView)
            imgView.setImageResource(R.drawable.ic_placeholder_product)
        }

        helper.setText(R.id.txt_name, item.name)


        // A null price sets null text, clearing whatever the recycled cell showed for its previous
        // item.
        val price = item.price
        helper.setText(R.id.txt_price, if (price != null) {
            price.price()
        } else {
            null
        })

        val imgRanting = helper.getView<RatingBar>(R.id.ratingBar)
        // Missing ratings show as five stars.
        imgRanting.rating = item.rating ?: 5f


    }
}
