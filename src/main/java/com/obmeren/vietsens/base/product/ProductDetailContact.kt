/*
 * View and presenter pair for one product, its reviews and its vendor's other products.
 */
package com.obmeren.vietsens.base.product

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.model.bean.UserReview

interface ProductDetailContact {
    interface View : BaseView {
        fun setProduct(product: Product)
        /**
         * A total count is passed apart from the list of reviews.
         */
        fun setReviews(total: Int, reviews: List<UserReview>)
        fun setVendorProducts(total : Int ,products : List<Product>)
    }
    interface Presenter : BasePresenter<View> {
        fun getReviews(productId: String)
        /**
         * Returns a Profile directly instead of through the view, and may return null.
         */
        fun getUser(): Profile?
        fun getProduct(productId : String)
        fun getProductsByVendorId(vendorId: String)
        fun addCart(product: Product)
    }
}
