package com.obmeren.vietsens

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.ItemAddress
import com.obmeren.vietsens.model.bean.ProductOrder
import com.obmeren.vietsens.model.bean.Profile
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/** A logged-in user, cart rows, addresses and orders made through the app's own DataManager. */
abstract class ShopTestBase : BackendTestBase() {

    val data: DataManager get() = DataManager.getInstance()

    /** A cart (Room) call off the main thread, as the app makes it. */
    fun <T> db(call: DataManager.() -> Flowable<T>): T = data.call().subscribeOn(Schedulers.io()).blockingFirst()

    /** Registers a new user on the backend and stores its profile as the app does after login. */
    fun login(): Profile = registerAndLogIn(newPhone())

    /** A cart row built from the server's product as the product detail's buy does. */
    fun addToCart(productId: String, quantity: Int, createDate: Long = System.currentTimeMillis()) {
        val p = data.getProduct(productId).blockingFirst().data
        // Missing name or vendor fields become empty strings and a missing price becomes 0. An
        // empty image list makes get(0) throw.
        db { insert(CartProduct(p._id, p.name ?: "", p.vendor?.name ?: "", p.vendor?._id ?: "", p.price ?: 0, quantity,
            createDate, p.images?.get(0), p.vendor?.administrative?.district?.id, p.vendor?.administrative?.province?.id,
            p.weight)) }
    }

    fun addAddress(street: String, province: Int = 1, district: Int = 101, ward: Int = 10101): Administrative {
        // Every address gets the same receiver name and phone. Each area is sent as a JSON string
        // of ItemAddress(number, "").
        val body = mapOf<String, Any>("full_name" to "Người Nhận", "street" to street, "phone_number" to "0911000111",
            "province" to Gson().toJson(ItemAddress(province, "")), "district" to Gson().toJson(ItemAddress(district, "")),
            "ward" to Gson().toJson(ItemAddress(ward, "")))
        return data.addAddress(body).blockingFirst().data
    }

    /** Places one order the way checkout sends it. */
    fun placeOrder(address: Administrative, vararg lines: Pair<String, Int>) {
        // products is a JSON array string with one ProductOrder per pair, so passing no lines
        // sends "[]".
        val body = mapOf<String, Any>("products" to Gson().toJson(lines.map { ProductOrder(it.first, it.second) }),
            "receiver_phone" to (address.phone_number ?: ""), "receiver_fullname" to (address.full_name ?: ""),
            "receiver_address" to (address.street ?: ""), "receiver_administrative" to Gson().toJson(address))
        check(data.order(body).blockingFirst().code == 200)
    }

    /**
     * Only laid-out rows are children, so call layOut first. Rows off screen are missing.
     */
    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * !! throws NullPointerException when [id] is not under [root].
     */
    fun text(root: View, id: Int): String = root.findViewById<TextView>(id)!!.text.toString()
}
