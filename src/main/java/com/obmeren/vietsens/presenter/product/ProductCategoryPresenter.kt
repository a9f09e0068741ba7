/*
 * Pages a category's products into a view. refresh() stores the category id and restarts at page
 * 1, more() moves to the next page, and both load through getProducts(). On the first page, the
 * reported total picks the main or empty state and the list is replaced. Later pages are appended,
 * and any failure shows the error state.
 */
package com.obmeren.vietsens.presenter.product

import com.obmeren.vietsens.base.BaseFragment
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.product.ProductCategoryContact
import com.obmeren.vietsens.utils.RxUtil

class ProductCategoryPresenter : RxPresenter<ProductCategoryContact.View>(), ProductCategoryContact.Presenter {
    private lateinit var categoryId: String
    private var page = 1
    override fun more() {
        page++
        getProducts()
    }

    override fun refresh(categoryId: String) {
        this.categoryId = categoryId
        page = 1
        getProducts()
    }

    fun getProducts() {
        val map = HashMap<String,Any>()
        map["category_id"] = categoryId
        map["pageSize"] = BaseFragment.PAGE_SIZE
        map["page"] = page
        mDataManager.getProducts(map)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({
                    if(page == 1) {
                        // With a total of zero the empty state is shown, yet setContents still
                        // runs, so the list is replaced as well.
                        if (it.total>0){
                            mView?.stateMain()
                        }else{
                            mView?.stateEmpty()
                        }
                        mView?.setContents(it.rows!!)
                    }else{
                        mView?.setMore(it.rows!!)
                    }
                }, {
                    // The next more() asks for the failed page again.
                    if (page > 1) page--
                    mView?.stateError()
                }).run { addSubscribe(this) }
    }
}
