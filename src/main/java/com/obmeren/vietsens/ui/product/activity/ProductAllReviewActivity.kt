/*
 * Shows a paged list of one product's reviews under the product's first image, with the activity
 * acting as the view for its presenter. Setup builds the adapter and list, reads the product from
 * the intent, loads the image and asks the presenter to refresh by product id. Scrolling to the
 * end calls the presenter's more(). The presenter answers through setContents with a fresh first
 * page, or through setMore to append a later page.
 */
package com.obmeren.vietsens.ui.product.activity

import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.RootActivity
import com.obmeren.vietsens.base.product.ProductAllReviewContact
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.UserReview
import com.obmeren.vietsens.presenter.product.ProductAllReviewPresenter
import com.obmeren.vietsens.ui.product.adapter.ReviewAdapter
import com.obmeren.vietsens.view.BaseLoadMoreView

class ProductAllReviewActivity : RootActivity<ProductAllReviewPresenter>(), ProductAllReviewContact.View,
        BaseQuickAdapter.RequestLoadMoreListener {

    override val layout: Int = R.layout.activity_all_review

    private lateinit var reviewAdapter: ReviewAdapter
    @BindView(com.github.dhaval2404.imagepicker.R.id.toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.recycleView)
    lateinit var recyclerView: RecyclerView

    /**
     * Filled from the "product" intent extra; stays null when that extra is absent.
     */
    private var product: Product? = null
    override fun initEventAndData() {
        super.initEventAndData()
        setToolBar(toolbar, getString(R.string.review))
        // Starts with no rows; setContents supplies the first page.
        reviewAdapter = ReviewAdapter(R.layout.tiem_product_review_item_review, null)
        reviewAdapter.setLoadMoreView(BaseLoadMoreView())
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = reviewAdapter
        reviewAdapter.setOnLoadMoreListener(this, recyclerView)
        product = intent.getParcelableExtra("product")
        // With no product or no images, the path ends at the folder name.
        Glide.with(mContext).load("http://api.shop.example/resource/images/product/" + (product?.images?.getOrNull(0) ?: ""))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.ic_placeholder_product)
                .error(R.drawable.ic_placeholder_product)
                .into(findViewById<ImageView>(R.id.img_product))
        // Without a product id no request is made, so the list stays empty.
        product?._id?.let { mPresenter?.refresh(it) }
    }

    override fun getPresenter(): ProductAllReviewPresenter = ProductAllReviewPresenter()

    override fun onLoadMoreRequested() {
        mPresenter?.more()
    }


    override fun setContents(reviews: List<UserReview>) {
        // An empty first page switches to the empty state, but the adapter still receives the
        // empty list.
        if (reviews.isEmpty()) {
            stateEmpty()
        } else {
            stateMain()
        }
        reviewAdapter.setNewData(reviews)
        // Calls the RootActivity overload taking the adapter and page size, not this class's
        // setMore(List).
        setMore(reviewAdapter, reviews.size)
    }

    /**
     * Appends a later page instead of replacing the rows already shown.
     */
    override fun setMore(reviews: List<UserReview>) {
        reviewAdapter.addData(reviews)
        setMore(reviewAdapter, reviews.size)
    }
}
