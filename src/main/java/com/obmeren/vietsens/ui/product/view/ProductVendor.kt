/*
 * Shows a vendor card. initView inflates the layout and binds the avatar, name, location and
 * rating views once, and setVentor fills them from a Vendor. Every constructor binds all four
 * views, so setVentor can be called at any time after construction.
 */
package com.obmeren.vietsens.ui.product.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.Vendor

class ProductVendor : ConstraintLayout {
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
        LayoutInflater.from(context).inflate(R.layout.item_product_vendor, this)
        imgAvatar = findViewById(R.id.img_avatar)
        txtName = findViewById(R.id.txt_name)
        txtLocation = findViewById(R.id.txt_location)
        rating = findViewById(R.id.ratingBar)
    }

    private lateinit var imgAvatar: ImageView
    private lateinit var txtName: TextView
    private lateinit var txtLocation: TextView
    private lateinit var rating: RatingBar

    fun setVentor(vendor: Vendor) {
        // The logo name is appended to a fixed vendor image path. The default avatar shows while
        // the image loads and also if loading fails, and the image is cropped to a circle.
        Glide.with(this).load("http://api.shop.example/resource/images/vendor/" + vendor.logo)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.ic_avatar)
            .apply(RequestOptions.circleCropTransform())
            .error(R.drawable.ic_avatar)
            .into(imgAvatar)
        txtName.text = vendor.name
        txtLocation.text = vendor.address
        // The rating is always set to five stars, and no Vendor field is read for it.
        rating.rating = 5f
    }

}
