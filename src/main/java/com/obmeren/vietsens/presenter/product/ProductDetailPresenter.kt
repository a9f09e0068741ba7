/*
 * Drives the product detail screen. It loads the product, the vendor's products and the product's
 * reviews from the server, and keeps a local cart. Each server call goes through the same
 * scheduler and result-unwrapping transformers, then hands the data to one view callback, or an
 * error message on failure. Cart changes skip those transformers: addCart() looks the product up
 * on the io scheduler, then calls insert(), which writes the entry on the io scheduler too. Every
 * subscription is passed to addSubscribe.
 */
package com.obmeren.vietsens.presenter.product

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.product.ProductDetailContact
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl
import io.reactivex.schedulers.Schedulers

class ProductDetailPresenter : RxPresenter<ProductDetailContact.View>(), ProductDetailContact.Presenter {
    override fun getProduct(productId: String) {
        mDataManager.getProduct(productId)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({
                    mView?.setProduct(it)
                }, {
                    it.printStackTrace()
                    mView?.showErrorMsg(Utl.getMessageError(it))
                }).run { addSubscribe(this) }
    }

    // Adds a new cart entry, or increments the quantity of the existing one
    override fun addCart(product: Product) {
        // There is no observeOn, so the lookup result and the insert that follows are handled on
        // the io scheduler, and nothing is reported to the view.
        mDataManager.getProductById(product._id)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it == null) {
                        // A new entry starts at quantity 1 and is stamped with the current time in
                        // milliseconds. A missing name, vendor name or vendor id falls back to an
                        // empty string, and a missing price falls back to 0.
                        var cartProduct = CartProduct(
                                product._id,
                                product.name ?: "",
                                product.vendor?.name ?: "",
                                product.vendor?._id ?: "",
                                product.price ?: 0,
                                1,
                                System.currentTimeMillis(),
                                product.images?.firstOrNull(),
                                product.vendor?.administrative?.district?.id,
                                product.vendor?.administrative?.province?.id,
                                product.weight
                                )
                        insert(cartProduct)
                    } else{
                        // A product already in the cart at quantity 2 becomes 3. Its price is
                        // refreshed to the current product price, or 0 if that is missing, before
                        // the same entry is written back.
                        it.quantity = it.quantity + 1
                        it.price = product.price ?: 0
                        insert(it)
                    }
                }, {
                    // A failed lookup is handled like a missing entry: a fresh entry with quantity
                    // 1 is written.
                    var cartProduct = CartProduct(
                            product._id,
                            product.name ?: "",
                            product.vendor?.name ?: "",
                            product.vendor?._id ?: "",
                            product.price ?: 0,
                            1,
                            System.currentTimeMillis(),
                            product.images?.firstOrNull(),
                            product.vendor?.administrative?.district?.id,
                            product.vendor?.administrative?.province?.id,
                            product.weight
                    )
                    insert(cartProduct)
                    it.printStackTrace()
                }).run { addSubscribe(this) }
    }

    /**
     * Success is ignored and failures are only printed, so callers never learn whether the cart
     * changed.
     */
    private fun insert(cartProduct: CartProduct) {
        mDataManager.insert(cartProduct)
                .subscribeOn(Schedulers.io())
                .subscribe({

                }, {
                    it.printStackTrace()
                }).run { addSubscribe(this) }
    }

    override fun getProductsByVendorId(vendorId: String) {
        val map = HashMap<String,Any>()
        map["vendor_id"] = vendorId
        // Only vendor_id is sent, with no page or pageSize.
        mDataManager.getProducts(map)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({
                    mView?.setVendorProducts(it.total,it.rows!!)
                }, {
                    it.printStackTrace()
                    mView?.showErrorMsg(Utl.getMessageError(it))
                }).run { addSubscribe(this) }
    }


    override fun getReviews(productId: String) {
        val map = HashMap<String,Any>()
        map["product_id"] = productId
        mDataManager.productReviews(map)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({
                    mView?.setReviews(it.total,it.rows!!)
                }, {
                    mView?.showErrorMsg(Utl.getMessageError(it))

                }).run { addSubscribe(this) }
    }

    override fun getUser(): Profile? {
        return mDataManager.getProfile()
    }
}
