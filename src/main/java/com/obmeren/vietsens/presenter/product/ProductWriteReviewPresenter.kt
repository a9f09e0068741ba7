/*
 * Sends a review body to the server while the view shows a progress dialog, and closes the dialog
 * on both success and failure. Success is reported to the view, and a failure is shown as a long
 * toast instead.
 */
package com.obmeren.vietsens.presenter.product

import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.product.ProductWriteReviewContact
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl

class ProductWriteReviewPresenter : RxPresenter<ProductWriteReviewContact.View>(), ProductWriteReviewContact.Presenter {

    override fun sendReview(body: Map<String, Any>) {
        mView?.showProgressDialog()
        mDataManager.reviewProduct(body)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe( {
                    mView?.dismissProgressDialog()
                    mView?.sendReviewSuccess()
                }, {
                    mView?.dismissProgressDialog()
                    ToastUtils.showLong(Utl.getMessageError(it))

                }).run { addSubscribe(this) }
    }
}
