/*
 * Shows a product's review section. It inflates a fixed layout into itself, and setReviews then
 * fills in the review count, the average rating and the review list, and hands the write-review
 * and see-all taps to callbacks from the caller. Every constructor runs initView, so ratingBar is
 * bound before any setReviews call.
 */
package com.obmeren.vietsens.ui.product.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.UserReview
import com.obmeren.vietsens.ui.product.adapter.ReviewAdapter
import java.util.Locale

class ProductReview : ConstraintLayout {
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
        LayoutInflater.from(context).inflate(R.layout.item_product_reivew, this)
        ratingBar = findViewById(R.id.ratingBar)
    }

    lateinit var ratingBar: RatingBar

    fun setReviews(
        total: Int,
        reviews: List<UserReview>,
        rating: Float?,
        review: () -> Unit,
        seeAll: () -> Unit
    ) {
        // The see-all link appears only when there are more than three reviews: a total of 3 hides
        // it and a total of 4 shows it.
        if (total > 3) {
            findViewById<TextView>(R.id.txt_see_all).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txt_see_all).visibility = View.GONE
        }
        findViewById<TextView>(R.id.txt_count_review).text =
            String.format(Locale.US, context.getString(R.string.count_reviews), total)

        // A null rating falls back to a full five stars.
        if (rating != null) {
            ratingBar.rating = rating
        } else {
            ratingBar.rating = 5f
        }

        // Each call builds a fresh layout manager and adapter, so calling setReviews again
        // replaces the list instead of adding to it.
        val recyclerView = findViewById<RecyclerView>(R.id.rv_review)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = ReviewAdapter(R.layout.tiem_product_review_item_review, reviews)

        // Setting the listeners again replaces the earlier callbacks.
        findViewById<TextView>(R.id.btn_review).setOnClickListener {
            review()
        }
        findViewById<TextView>(R.id.txt_see_all).setOnClickListener {
            seeAll()
        }
    }
}
