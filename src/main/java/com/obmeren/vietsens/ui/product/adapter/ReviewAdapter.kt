/*
 * Binds user reviews: the star rating, the reviewer's avatar, name and review text, and the
 * creation time.
 */
package com.obmeren.vietsens.ui.product.adapter

import android.widget.ImageView
import android.widget.RatingBar

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.model.bean.UserReview

class ReviewAdapter(layoutRest: Int, data: List<UserReview>?) :
    BaseQuickAdapter<UserReview, BaseViewHolder>(layoutRest, data) {
    override fun convert(helper: BaseViewHolder, item: UserReview?) {
        val rating = helper.getView<RatingBar>(R.id.ratingBar)
        val imgAvatar = helper.getView<ImageView>(R.id.image_avatar)

        // A null item or a null rating throws NullPointerException here, before anything else in
        // the row is bound.
        rating.rating = item?.rating ?: throw NullPointerException()

        GlideApp.with(mContext)
            .load("http://api.shop.example/resource/images/user/" + item?.user?.avatar)
            .placeholder(R.drawable.ic_placehoder_avatar)
            .error(R.drawable.ic_placehoder_avatar)
            .into(imgAvatar)

        helper.setText(R.id.txt_name, item?.user?.full_name)
        helper.setText(R.id.txt_content, item?.content)
        // hh is the 12-hour field with no AM/PM marker, so a review made at 14:05 shows 02:05,
        // followed by day, month and year.
        helper.setText(
            R.id.txt_create_date,
            TimeUtils.date2String(item?.create_date, "hh:mm dd/MM/yyyy")
        )
    }
}
