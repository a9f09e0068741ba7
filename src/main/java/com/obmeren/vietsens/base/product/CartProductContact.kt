/*
 * View and presenter pair for a cart, where add, sub and remove each take one CartProduct while
 * the view only receives a whole list.
 */
package com.obmeren.vietsens.base.product

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.CartProduct

interface CartProductContact {
    interface View : BaseView {
        fun showProduct(products : List<CartProduct>)
    }
    interface Presenter : BasePresenter<View> {
        fun getProducts()
        fun add(cartProduct: CartProduct)
        fun sub(cartProduct: CartProduct)
        fun remove(cartProduct: CartProduct)
    }
}
