/*
 * Shows a review form for one product taken from the launching intent's "product" extra. The user
 * picks a star rating and types text, and the result is handed to the presenter. initEventAndData
 * fills the header from that product and wires the rating label. The send button checks the text
 * and builds the request map. The presenter answers through sendReviewSuccess, which closes the
 * screen with RESULT_OK. The product field links setup and sending: it is read once in
 * initEventAndData and its id is used when the button is pressed.
 */
package com.obmeren.vietsens.ui.product.activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import butterknife.BindView
import butterknife.OnClick

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.textfield.TextInputEditText
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.product.ProductWriteReviewContact
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.presenter.product.ProductWriteReviewPresenter

import java.util.HashMap

class ProductWriteReviewActivity : BaseActivity<ProductWriteReviewPresenter>(), ProductWriteReviewContact.View {

    override fun getPresenter(): ProductWriteReviewPresenter {
        return ProductWriteReviewPresenter()
    }

    override val layout: Int
        get() = R.layout.activity_review_witing

    @BindView(com.github.dhaval2404.imagepicker.R.id.toolbar)
    lateinit var toolbar: Toolbar

    private var product: Product? = null

    override fun initEventAndData() {
        val title = getString(R.string.review)
        setToolBar(toolbar, title)
        // Null when the launcher put no "product" extra; the name below then shows empty text and
        // the image falls back to the placeholder drawable.
        product = intent.getParcelableExtra("product")
        // Only the first image is used; with none, the path ends at the product folder and the
        // error drawable shows if that load fails.
        Glide.with(mContext)
            .load("http://api.shop.example/resource/images/product/${product?.images?.getOrNull(0) ?: ""}")
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.ic_placeholder_product)
            .error(R.drawable.ic_placeholder_product)
            .into(findViewById<ImageView>(R.id.ivProductThumb))
        findViewById<TextView>(R.id.tvProductName).text = product?.name

        val ratingStatus = findViewById<RatingBar>(R.id.ratingBar)
        // Only the whole ratings 1 to 5 change the label; 0 or a fraction such as 3.5 matches no
        // branch and leaves the previous text in place.
        ratingStatus.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                if (rating == 1.0f) {
                    findViewById<TextView>(R.id.txt_rating_Status).text = getString(R.string.common_ui_rating_1)
                } else if (rating == 2.0f) {
                    findViewById<TextView>(R.id.txt_rating_Status).text = getString(R.string.common_ui_rating_2)
                } else if (rating == 3.0f) {
                    findViewById<TextView>(R.id.txt_rating_Status).text = getString(R.string.common_ui_rating_3)
                } else if (rating == 4.0f) {
                    findViewById<TextView>(R.id.txt_rating_Status).text = getString(R.string.common_ui_rating_4)
                } else if (rating == 5.0f) {
                    findViewById<TextView>(R.id.txt_rating_Status).text = getString(R.string.common_ui_rating_5)
                }
            }
        }
    }

    @OnClick(R.id.btSend)
    fun onClickViews(v: View) {
        if (v.id == R.id.btSend) {
            val contentReview: TextInputEditText = findViewById(R.id.edt_review)
            // Only null or zero-length text is rejected, with a toast; text of just spaces counts
            // as content and is sent.
            if (StringUtils.isEmpty(contentReview.text)) {
                ToastUtils.showLong(R.string.e_content_review)
            } else {
                // The map carries product_id, the rating as a Float and the review text; if
                // mPresenter is null nothing is sent and no message appears.
                val params = HashMap<String, Any>()
                params["product_id"] = product!!._id
                params["rating"] = findViewById<RatingBar>(R.id.ratingBar).rating
                params["content"] = findViewById<TextInputEditText>(R.id.edt_review).text.toString()
                mPresenter?.sendReview(params)
            }
        }
    }

    /**
     * RESULT_OK tells an activity that started this screen for a result that the review was
     * posted.
     */
    override fun sendReviewSuccess() {
        ToastUtils.showLong(R.string.review_success)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
