/*
 * Keeps the cart view in step with the local cart store. Each change (a delete, or an insert with
 * a changed quantity) runs on a new thread. On success it calls getProducts(), which reloads every
 * row and shows them on the main thread. add() and sub() change the quantity on the object they
 * are given before the write, so insert stores the updated object.
 */
package com.obmeren.vietsens.presenter.product

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.product.CartProductContact
import com.obmeren.vietsens.model.bean.CartProduct

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CartProductPresenter : RxPresenter<CartProductContact.View>(), CartProductContact.Presenter {
    override fun getProducts() {
        // Loads all cart rows on a new thread and shows them on the main thread.
        addSubscribe(mDataManager.getAll()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ products ->
                    mView?.showProduct(products)
                }, {
                }))
    }

    override fun remove(cartProduct: CartProduct) {
        addSubscribe(mDataManager.delete(cartProduct)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The whole list is reloaded after a delete, not patched in place.
                    getProducts()
                }, {

                }))
    }

    override fun add(cartProduct: CartProduct) {
        // The quantity is raised in memory first, and insert also serves as the save for a row
        // that already exists.
        cartProduct.quantity++
        addSubscribe(mDataManager.insert(cartProduct)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getProducts()
                }, {

                }))
    }

    override fun sub(cartProduct: CartProduct) {
        // A row at quantity 1 is left unchanged and is not written. In this presenter only
        // remove() deletes a row.
        if (cartProduct.quantity == 1) return
        cartProduct.quantity--
        addSubscribe(mDataManager.insert(cartProduct)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getProducts()
                }, {

                }))
    }
}
