/*
 * Renders one list that mixes vendor header rows and product rows, choosing a layout per row from
 * its item type. The init block pairs each type constant with a layout, and convert switches on
 * the holder's view type and casts the item to the matching bean, so an item's type must agree
 * with its class. Vendor rows show a circle-cropped logo, name, address and an optional join date.
 * Product rows show the first image, name, formatted price and rating, and route taps on the root
 * view through the adapter's child-click listener.
 */
package com.obmeren.vietsens.ui.vendor.adapter

import android.widget.ImageView
import android.widget.RatingBar

import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.utils.price

class ProductAdapter(data: List<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        // The same two constants are matched in convert, so a new row kind needs both a layout
        // here and a branch there.
        addItemType(TYPE_VENDOR, R.layout.item_vendor_header)
        addItemType(TYPE_PRODUCT, R.layout.item_product_vendor_detail)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            TYPE_VENDOR -> {
                // Smart cast to Vendor: a row reporting the vendor type but holding another class
                // throws ClassCastException here.
                item as Vendor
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

                helper.setText(R.id.txt_location, item.address)
                val create = item.createdDate
                // When there is no creation date the line is hidden, so a recycled row does not
                // keep the previous vendor's date.
                if (create != null) {
                    helper.setVisible(R.id.txt_create_date, true)
                    // The date is written with two-digit day and month and a four-digit year,
                    // separated by slashes, after a fixed label.
                    helper.setText(R.id.txt_create_date, "Thành viên tham gia từ ${TimeUtils.date2String(create, "dd/MM/yyyy")}")
                } else {
                    helper.setVisible(R.id.txt_create_date, false)
                }

            }
            TYPE_PRODUCT -> {
                // Registers root_view so a tap reaches the adapter's item child click listener
                // along with the row position.
                helper.addOnClickListener(R.id.root_view)
                item as Product
                val image = helper.getView<ImageView>(R.id.image_view)
                GlideApp.with(mContext)
                    .load("http://api.shop.example/resource/images/product/${item.images?.firstOrNull()}")
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_placeholder_product)
                    .error(R.drawable.ic_placeholder_product)
                    .into(image)
                helper.setText(R.id.txt_name, item.name)
                // The utils price extension formats the value; a null price makes the safe call
                // yield null.
                helper.setText(R.id.txt_price, item.price?.price())
                val rating = helper.getView<RatingBar>(R.id.rating)
                // A product with no rating shows five stars.
                rating.rating = item.rating ?: 5f
            }
        }
    }

    companion object {
        const val TYPE_VENDOR = 1
        const val TYPE_PRODUCT = 2
    }

}
