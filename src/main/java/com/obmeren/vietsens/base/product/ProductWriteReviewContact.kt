/*
 * View and presenter pair for sending a review, given as a map from string keys to values of any
 * type.
 */
package com.obmeren.vietsens.base.product

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView

interface ProductWriteReviewContact {
    interface View : BaseView {
        fun sendReviewSuccess()
    }
    interface Presenter : BasePresenter<View> {
        fun sendReview(body: Map<String, Any>)
    }
}
