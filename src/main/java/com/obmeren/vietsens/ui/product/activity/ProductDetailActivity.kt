/*
 * Shows one product's detail screen and lets a signed-in user add it to the cart. The product
 * comes from a Parcelable "product" extra or, when that is absent, is requested from the presenter
 * by the "product_id" extra. setProduct is the single place that stores mProduct, fills the
 * header, vendor, specification and description views, requests reviews and the vendor's other
 * products, and builds the buy sheet. setReviews and setVendorProducts are the view callbacks for
 * those two requests, and setReviews reads mProduct, so it depends on setProduct having run first.
 * A successful review result reloads the product by id.
 */
package com.obmeren.vietsens.ui.product.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.product.ProductDetailContact
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.UserReview
import com.obmeren.vietsens.presenter.product.ProductDetailPresenter
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.ui.product.view.ProductDescription
import com.obmeren.vietsens.ui.product.view.ProductHeader
import com.obmeren.vietsens.ui.product.view.ProductReview
import com.obmeren.vietsens.ui.product.view.ProductSpecifications
import com.obmeren.vietsens.ui.product.view.ProductVendor
import com.obmeren.vietsens.ui.product.view.ProductVendorListProductOther
import com.obmeren.vietsens.ui.vendor.activity.VendorDetailActivity
import com.obmeren.vietsens.utils.price

class ProductDetailActivity : BaseActivity<ProductDetailPresenter>(), ProductDetailContact.View {
    @BindView(R.id.product_header)
    lateinit var productHeader: ProductHeader

    @BindView(R.id.product_vendor)
    lateinit var productVendor: ProductVendor

    @BindView(R.id.product_specifications)
    lateinit var productSpecifications: ProductSpecifications

    @BindView(R.id.product_description)
    lateinit var productDescription: ProductDescription

    @BindView(R.id.product_review)
    lateinit var productReview: ProductReview

    @BindView(R.id.product_vendor_list_product_other)
    lateinit var productVendorListProductOther: ProductVendorListProductOther

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.tvBuy)
    lateinit var tvBuy: TextView

    /**
     * Last product passed to setProduct and null until then. The buy button, both review actions
     * and onActivityResult read it.
     */
    private var mProduct: Product? = null

    /**
     * Rebuilt by initBuy on every setProduct call, so a reload replaces the previous sheet. It is
     * null before the first product arrives, which makes the show() call in the buy listener a
     * no-op.
     */
    var bottomBuyDialog: BottomSheetDialog? = null

    override fun getPresenter(): ProductDetailPresenter =
        ProductDetailPresenter()

    override val layout = R.layout.activity_product_detail

    override fun initEventAndData() {
        setToolBar(toolbar, "")
        // The extra is preferred. Without it, the run block starts a fetch by id and yields null,
        // so nothing is drawn here; the screen fills only when setProduct is later called with the
        // fetched product.
        val p = intent.getParcelableExtra<Product>("product") ?: run {
            mPresenter?.getProduct(intent.getStringExtra("product_id"))
            null
        }
        if (p != null) {
            setProduct(p)
        }
        // With a user, the tap adds the product to the cart and shows the success sheet. Without
        // one, it shows a toast and opens the login screen instead.
        tvBuy.setOnClickListener {
            if (mPresenter?.getUser() != null) {
                // mProduct is set only in setProduct, so a tap before the product has loaded adds
                // nothing.
                mProduct?.let { mPresenter?.addCart(it) }
                bottomBuyDialog?.show()
            } else {
                ToastUtils.showLong("Xin vui lòng đăng nhập")
                startActivity(Intent(this, LoginRegisterActivity::class.java))
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun initBuy(product: Product) {
        // Inflated with no parent because the view becomes the bottom sheet's content, which is
        // the case the InflateParams suppression covers.
        val view = layoutInflater.inflate(R.layout.add_cart_success_dialog, null)
        view.findViewById<View>(R.id.ivDismiss).setOnClickListener {
            bottomBuyDialog?.dismiss()
        }
        view.findViewById<TextView>(R.id.tvProductName).text = product.name

        // When the vendor or its name is null, the string template prints the literal text "null".
        view.findViewById<TextView>(R.id.tvProvidedBy).text = "Cung cấp bởi: ${product.vendor?.name}"
        view.findViewById<TextView>(R.id.ptvPrice).text = product.price?.price()
        view.findViewById<View>(R.id.tvBuy).setOnClickListener {
            bottomBuyDialog?.dismiss()
            startActivity(Intent(this, CartProductActivity::class.java))
        }
        // Only the first image is loaded. Null images count as size 0, so get(0) is never reached
        // on a missing or empty list.
        if ((product.images?.size ?: 0) > 0) {
            GlideApp.with(this).load("http://api.shop.example/resource/images/product/" + product.images?.get(0)
                ?: "")
                .into(view.findViewById<ImageView>(R.id.ivImage))
        }


        bottomBuyDialog = BottomSheetDialog(this).apply {
            setContentView(view)
        }
    }

    /**
     * Can run more than once, for example after a review is written. Each call re-requests reviews
     * and vendor products and rebuilds the buy sheet.
     */
    override fun setProduct(product: Product) {
        mProduct = product
        toolbar.title = product.name
        mPresenter?.getReviews(product._id)
        // Vendor products are requested only when both the vendor and its id are present.
        product.vendor?._id?.let {
            mPresenter?.getProductsByVendorId(it)
        }
        productHeader.setProduct(supportFragmentManager, product)
        product.vendor?.let { vendor ->
            productVendor.setVentor(vendor)
            productVendor.setOnClickListener {
                startActivity(Intent(mContext, VendorDetailActivity::class.java).apply {
                    putExtra("vendor", vendor)
                })
            }
        }
        // Sections whose data is null are left untouched, so on a reload they keep whatever they
        // showed before.
        if (product.specification != null)
            productSpecifications.setSpecifications(product.specification!!)
        if (product.description != null)
            productDescription.setDescription(product.description)
        initBuy(product)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.productdetail_menu, menu)
        return true
    }
    override fun setVendorProducts(total: Int, products: List<Product>) {
        (if (total > 0) {
            productVendorListProductOther.setVisibility(View.VISIBLE)
            productVendorListProductOther.setProducts(total, products)
        } else {
            productVendorListProductOther.setVisibility(View.GONE)
        })
    }

    override fun setReviews(total: Int, reviews: List<UserReview>) {
        // The first lambda handles writing a review (login if signed out), the second opens the
        // full review list; the rating comes from mProduct.
        productReview.setReviews(total, reviews, mProduct?.rating, {
            if (mPresenter?.getUser() == null) {
                startActivity(Intent(mContext, LoginRegisterActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                })
            } else
                startActivityForResult(Intent(mContext, ProductWriteReviewActivity::class.java).apply {
                    putExtra("product", mProduct)
                }, RC_REVIEW)
        }, {
            startActivity(Intent(mContext, ProductAllReviewActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("product", mProduct)
            })
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("onActivityResult")
        // Only RESULT_OK paired with RC_REVIEW triggers a reload; cancelled results and other
        // request codes are ignored.
        when (resultCode) {
            Activity.RESULT_OK ->
                when (requestCode) {
                    RC_REVIEW ->
                        mProduct?._id?.let { mPresenter?.getProduct(it) }
                }
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult for the write-review screen.
         */
        const val RC_REVIEW = 12132
    }
}
