/*
 * Binds Product items into large cells showing the product image, name, star rating, formatted
 * price, vendor name and vendor logo. Tapping anywhere in a cell opens the product's detail
 * screen. Each convert call rebinds every field of a recycled view, so a field with missing data
 * gets a fallback instead of keeping the previous item's value. Images load through GlideApp from
 * fixed server paths, with placeholder and error drawables covering slow or failed loads.
 */
package com.obmeren.vietsens.ui.product.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.utils.price

class BigProductAdapter(layoutRes: Int, data: List<Product>?) : BaseQuickAdapter<Product, BaseViewHolder>(layoutRes, data) {
    override fun convert(helper: BaseViewHolder, item: Product?) {
        val imgView = helper.getView<ImageView>(R.id.image_view)
        // With no images, the recycled view's load is cleared and the placeholder shown instead of
        // the previous item's picture.
        if (item?.images?.size ?: 0 > 0) {

            GlideApp.with(mContext)
                .load("http://api.shop.example/resource/images/product/${item?.images?.get(0)}")
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.ic_placeholder_product)
                .error(R.drawable.ic_placeholder_product)
                .into(imgView)
        } else {
            GlideApp.with(mContext).clear(imgView)
            imgView.setImageResource(R.drawable.ic_placeholder_product)
        }

        helper.setText(R.id.txt_name, item?.name)

        val imgRanting = helper.getView<RatingBar>(R.id.ratingBar)
        // A product with no rating shows five stars rather than zero.
        imgRanting.rating = item?.rating ?: 5f

        // A null price sets null text, which clears the value left by the recycled cell; otherwise
        // the price() extension formats it.
        val price = item?.price
        val priceText = if (price != null) {
            price.price()
        } else {
            null
        }
        helper.setText(R.id.txt_price, priceText)

        helper.setText(R.id.txt_vendor_name, item?.vendor?.name)

        val vendorImg = helper.getView<ImageView>(R.id.img_vendor_avatar)

        GlideApp.with(mContext)
            .load("http://api.shop.example/resource/images/vendor/${item?.vendor?.logo}")
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.ic_avatar)
            .error(R.drawable.ic_avatar)
            .into(vendorImg)

        // Set on every bind, replacing the old listener, so a recycled cell opens the item it now
        // shows; the whole product is passed under the "product" extra.
        helper.getView<View>(R.id.root_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(mContext, ProductDetailActivity::class.java)
                intent.putExtra("product", item)
                mContext.startActivity(intent)
            }

        })
    }

}
