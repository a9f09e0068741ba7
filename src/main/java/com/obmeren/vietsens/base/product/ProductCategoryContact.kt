/*
 * View and presenter pair for a list of products in a category, set through setContents or
 * setMore.
 */
package com.obmeren.vietsens.base.product

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Product

interface ProductCategoryContact {
    interface View : BaseView {
        fun setContents(products: List<Product>)
        fun setMore(products: List<Product>)
    }
    interface Presenter : BasePresenter<View> {
        /**
         * Only this method carries the category id; more() takes none.
         */
        fun refresh(categoryId: String)
        fun more()
    }
}
