/*
 * View and presenter pair for a list of UserReview entries, set through setContents or setMore.
 */
package com.obmeren.vietsens.base.product

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.UserReview

interface ProductAllReviewContact {
    interface View : BaseView {
        fun setContents(reviews: List<UserReview>)
        fun setMore(reviews: List<UserReview>)
    }
    interface Presenter : BasePresenter<View> {
        /**
         * Only this method carries the product id; more() takes none.
         */
        fun refresh(productId: String)
        fun more()
    }
}
