/*
 * Loads a product's reviews page by page for a review list view. refresh() restarts at page 1 and
 * more() moves to the next page. Both share the page counter and call getReviews(). The callback
 * reads that counter when the reply arrives: page 1 replaces the list through setContents(), and
 * any later page is appended through setMore().
 */
package com.obmeren.vietsens.presenter.product

import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.product.ProductAllReviewContact
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl

class ProductAllReviewPresenter: RxPresenter<ProductAllReviewContact.View>(),ProductAllReviewContact.Presenter {
    private lateinit var productId : String
    private var page : Int = 1
    /**
     * Must run before more(), since productId is lateinit and getReviews() reads it.
     */
    override fun refresh(productId: String) {
        this.productId = productId
        mView?.stateLoading()
        page = 1
        getReviews()
    }

    override fun more() {
        page++
        getReviews()
    }

    private fun getReviews() {
        // The map becomes the request query: the product id, the activity page size and the
        // 1-based page number.
        val map = HashMap<String,Any>()
        map["product_id"] = productId
        map["pageSize"] = BaseActivity.PAGE_SIZE
        map["page"] = page
        mDataManager.productReviews(map)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({
                    // When rows come back null, that page is skipped and the view is left as it
                    // was.
                    if(page == 1){
                        it.rows?.let{
                            mView?.setContents(it)
                        }
                    }else{
                        it.rows?.let{
                            mView?.setMore(it)
                        }
                    }

                }, {
                    // The next more() asks for the failed page again.
                    if (page > 1) page--
                    ToastUtils.showLong(Utl.getMessageError(it))

                }).run { addSubscribe(this) }
    }

}
