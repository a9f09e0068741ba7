/*
 * Shows one row per vendor, with logo, name and a horizontally scrolling list of that vendor's
 * products. Clicks leave the adapter only through the two constructor callbacks: a tap on the
 * whole row passes the Vendor to actionVendor, and a tap on a product's root view passes that
 * Product to actionProduct. Each bind builds a fresh nested VendorProductAdapter from the vendor's
 * products and installs it on the row's inner RecyclerView, replacing whatever adapter a recycled
 * row held.
 */
package com.obmeren.vietsens.ui.vendor.adapter

import android.widget.ImageView
import android.widget.RatingBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.utils.GridSpacingItemDecoration
import com.obmeren.vietsens.utils.price

class VendorAdapter(
    layoutRes: Int,
    data: MutableList<Vendor>?,
    private val actionVendor: ((Vendor) -> Unit),
    private val actionProduct: ((product: Product) -> Unit)
) : BaseQuickAdapter<Vendor, BaseViewHolder>(layoutRes, data) {

    override fun convert(helper: BaseViewHolder, item: Vendor) {
        val image = helper.getView<ImageView>(R.id.img_avatar)
        GlideApp.with(mContext)
            .load("http://api.shop.example/resource/images/vendor/${item.logo}")
            .placeholder(R.drawable.ic_avatar)
            .error(R.drawable.ic_avatar)
            .apply(RequestOptions.circleCropTransform())
            .into(image)
        helper.setText(R.id.txt_name, item.name)
        val rating = helper.getView<RatingBar>(R.id.rating)
        rating.rating = 5f
        // A new nested adapter per bind; item.products may be null, which leaves the inner list
        // empty.
        val adapter = VendorProductAdapter(R.layout.item_product_horizontal_small, item.products)
        val recycle = helper.getView<RecyclerView>(R.id.recyclerview)
        recycle.adapter = adapter
        recycle.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        // Built from the product count, or 0 when products is null, and a spacing of 25.
        val deco = GridSpacingItemDecoration(item.products?.size ?: 0, 25, true)
        // Row views are recycled, so without this check every bind would stack one more
        // decoration; the one kept is the one built for the first vendor bound into this view.
        if (recycle.itemDecorationCount <= 0) {
            recycle.addItemDecoration(deco)
        }
        // Reset on every bind so the lambda captures the vendor now shown, not the one a recycled
        // view last held.
        helper.itemView.setOnClickListener {
            actionVendor.invoke(item)
        }
        // i is the position inside the nested adapter; the clicks come from root_view, registered
        // in the nested convert.
        adapter.setOnItemChildClickListener { _, _, i ->
            val product: Product = adapter.data[i]
            actionProduct.invoke(product)
        }
    }

    /**
     * Binds one product card for the horizontal list; it has no callbacks of its own, and its
     * child clicks are handled by the listener the outer adapter sets.
     */
    class VendorProductAdapter(layoutRes: Int, data: List<Product>?) :
        BaseQuickAdapter<Product, BaseViewHolder>(layoutRes, data) {

        override fun convert(helper: BaseViewHolder, item: Product) {
            helper.addOnClickListener(R.id.root_view)
            val image = helper.getView<ImageView>(R.id.image_view)
            // When a product has no images, the recycled view's load is cleared and the placeholder
            // shown, so the last image loaded into it does not stay.
            if (!item.images.isNullOrEmpty()) {
                GlideApp.with(mContext)
                    .load("http://api.shop.example/resource/images/product/${item.images?.get(0)}")
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_placeholder_product)
                    .error(R.drawable.ic_placeholder_product)
                    .into(image)
            } else {
                GlideApp.with(mContext).clear(image)
                image.setImageResource(R.drawable.ic_placeholder_product)
            }
            helper.setText(R.id.txt_name, item.name)
            // A missing price shows a fixed zero amount instead of empty text.
            helper.setText(R.id.txt_price, item.price?.price() ?: "0đ")
        }
    }

}
