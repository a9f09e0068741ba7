/*
 * Builds the checkout screen from the cart and places the order. getData() reads all cart
 * products, groups them by vendor into ShipmentProduct entries with summed price and weight, shows
 * them, and then asks for a ship price for each entry. Each reply sets that entry's priceShip,
 * redraws the view and is added to shipPriceOrders. order() sends every cart line, the saved
 * receiver address and the ship prices collected so far, and on success deletes the ordered rows
 * from the cart. Until getData() has delivered, both fields are null and order() sends no product
 * lines.
 */
package com.obmeren.vietsens.presenter.product

import com.app.core.util.JsonUtil
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.product.CheckoutShippingContact
import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.ProductOrder
import com.obmeren.vietsens.model.bean.ShipPriceOrder
import com.obmeren.vietsens.model.bean.ShipmentProduct
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CheckoutShippingPresenter : RxPresenter<CheckoutShippingContact.View>(), CheckoutShippingContact.Presenter {

    /**
     * Holds the vendor groups of the latest load. order() reads them both for the order lines and
     * for the cart rows to delete after success.
     */
    private var shipmentProducts: List<ShipmentProduct>? = null
    /**
     * Collects the ship price replies of the latest load as they arrive, in reply order rather
     * than vendor order.
     */
    private var shipPriceOrders: MutableList<ShipPriceOrder>? = null

    override fun getData() {
        val disposable = mDataManager.getAll()
                .subscribeOn(Schedulers.newThread())
                // group the cart products by vendor
                .map { cartProducts ->
                    val map: MutableMap<String, MutableList<CartProduct>> = LinkedHashMap()
                    for (product in cartProducts) {
                        var list = map[product.vendorId]
                        if (list == null) {
                            list = ArrayList()

                            map[product.vendorId] = list
                        }
                        list.add(product)
                    }
                    map
                }
                .map {
                    val shipments = ArrayList<ShipmentProduct>()
                    // a single vendor gets position 0, several vendors are numbered from 1
                    var pos = if (it.size == 1) -1 else 0
                    it.entries.forEach { entry ->
                        val vendorId = entry.key
                        val list = entry.value
                        // For one vendor, pos goes from -1 to 0. For three vendors, it goes from 0
                        // to 1, 2 and 3.
                        pos++
                        var priceTotal = 0
                        var weight = 0
                        // Each total sums quantity times the unit value. For example, 2 items of
                        // weight 300 plus 1 of weight 500 give 1100.
                        list.forEach { product ->
                            weight += product.quantity * product.weight
                            priceTotal += product.quantity * product.price
                        }
                        // The sender province and district come from the group's first product.
                        // The ship price starts at 0 until its reply arrives.
                        val shipmentProduct = ShipmentProduct(list, list[0].province_id, list[0].district_id, 0, priceTotal, weight, pos, vendorId)
                        shipments.add(shipmentProduct)
                    }
                    shipments
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ shipments ->
                    // Reset before new price requests start; each request keeps the list of its
                    // own load, so replies from an earlier load are not mixed in.
                    shipPriceOrders = ArrayList()
                    this.shipmentProducts = shipments
                    mView?.setContent(shipments)

                    shipments.forEach { shipmentProduct ->
                        getPriceShip(shipmentProduct)
                    }
                }, { t ->
                    t.printStackTrace()
                })
        addSubscribe(disposable)
    }

    override fun order() {
        val products = ArrayList<ProductOrder>()
        shipmentProducts?.forEach { shipmentProduct ->
            shipmentProduct.item.forEach { cartProduct ->
                val product = ProductOrder(cartProduct._id, cartProduct.quantity)
                products.add(product)
            }
        }
        // The receiver address is stored in preferences as JSON. Missing, invalid or unparsable
        // text all give null.
        val text = Pref.getPreferences()?.getString("address", null)
        val administrative = try {
            if (text != null && JsonUtil.isValid(text)) Gson().fromJson(text, Administrative::class.java) else null
        } catch (e: Exception) {
            null
        }
        val map = HashMap<String, Any>()
        map["products"] = Gson().toJson(products)
        // With no saved address, the phone, name and street are sent as empty strings.
        map["receiver_phone"] = administrative?.phone_number ?: ""
        map["receiver_fullname"] = administrative?.full_name ?: ""
        map["receiver_address"] = administrative?.street ?: ""
        map["receiver_administrative"] = Gson().toJson(administrative)
        // Only the prices that have already replied are sent, each tagged with its vendorId.
        map["price_ships"] = Gson().toJson(shipPriceOrders)

        val disposable = mDataManager.order(map)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({
                    ToastUtils.showLong("Bạn đã đặt hàng thành công")
                    // Each ordered row is deleted on its own background subscription. The view is
                    // told of success without waiting for these deletes.
                    shipmentProducts?.forEach { shipmentProduct ->
                        shipmentProduct.item.forEach { cartProduct ->
                            addSubscribe(mDataManager.delete(cartProduct)
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe())
                        }
                    }
                    mView?.orderSuccess()
                }, { t ->
                    t.printStackTrace()
                    // The view gets the message text built by Utl.getMessageError.
                    mView?.showErrorMsg(Utl.getMessageError(t))
                })
        addSubscribe(disposable)
    }

    private fun getPriceShip(shipmentProduct: ShipmentProduct) {
        // The list is captured now, so this reply is added to the list of the load that started
        // the request.
        val orders = shipPriceOrders
        val text = Pref.getPreferences()?.getString("address", null)
        val administrative = try {
            if (text != null && JsonUtil.isValid(text)) Gson().fromJson(text, Administrative::class.java) else null
        } catch (e: Exception) {
            null
        }
        val map = HashMap<String, Any>()
        map["PRODUCT_WEIGHT"] = shipmentProduct.weightTotal
        map["PRODUCT_PRICE"] = shipmentProduct.priceTotal
        // A missing sender id is sent as -1. The receiver keys are added only when an address
        // could be read.
        map["SENDER_PROVINCE"] = shipmentProduct.item[0].province_id ?: -1
        map["SENDER_DISTRICT"] = shipmentProduct.item[0].district_id ?: -1
        if (administrative != null) {
            map["RECEIVER_PROVINCE"] = administrative.province.id
            map["RECEIVER_DISTRICT"] = administrative.district.id
        }
        mDataManager.getShipPrice(map)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe({ order ->
                    shipmentProduct.priceShip = order.ship_price
                    // The entry was updated in place, so redrawing the stored list shows the new
                    // ship price.
                    mView?.setContent(shipmentProducts!!)
                    order.vendorId = shipmentProduct.vendorId

                    orders?.add(order)
                }, {

                })

    }
}
