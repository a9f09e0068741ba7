/*
 * Main-screen contract. getProfile and getDataManager return their values directly, while the cart
 * count comes back through setCartCount. The View also handles logout completion and opening a
 * product.
 */
package com.obmeren.vietsens.base.main

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Profile

interface MainContact {
    interface View : BaseView {
        fun logoutSuccess()
        fun setCartCount(count: Int)
        fun startProductActivity(product: Product)
    }

    interface Presenter : BasePresenter<View> {
        fun getCartCount()
        /**
         * Nullable: callers must handle the case where there is no profile.
         */
        fun getProfile(): Profile?
        fun logout()
        fun getDataManager(): DataManager
        fun getAddressDefault()
    }
}
