/*
 * View and presenter pair where the presenter fetches categories with no argument and the view
 * receives a List of Category.
 */
package com.obmeren.vietsens.base.product

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Category

interface ProductsMainContact {
    interface View : BaseView {
        fun setCategories(categories: List<Category>)

    }
    interface Presenter : BasePresenter<View> {
        fun getCategories()
    }
}
