/*
 * Runs the shipping step of checkout. It makes sure a delivery address is stored in Pref under
 * "address", shows it, and then asks the presenter for shipment groups. With no stored address it
 * opens AddAddressActivity at once, and returning with none saved closes this screen. Shipment
 * groups arrive in setContent, which sums goods and shipping prices. The order button calls the
 * presenter's order, and orderSuccess returns RESULT_OK, so CartProductActivity closes too.
 */
package com.obmeren.vietsens.ui.product.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import com.app.core.util.JsonUtil
import com.google.gson.Gson
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.product.CheckoutShippingContact
import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.bean.ShipmentProduct
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.presenter.product.CheckoutShippingPresenter
import com.obmeren.vietsens.ui.account.activity.AddAddressActivity
import com.obmeren.vietsens.ui.account.activity.ListAddressActivity
import com.obmeren.vietsens.ui.product.adapter.ShippingAdapter
import com.obmeren.vietsens.utils.price
import kotlinx.android.synthetic.main.activity_checkout_shipping.*

class CheckoutShippingActivity : BaseActivity<CheckoutShippingContact.Presenter>(), CheckoutShippingContact.View {

    companion object {
        /**
         * Both the add-address and change-address screens are launched with this code, so
         * onActivityResult handles their returns the same way.
         */
        const val RC_ADD_ADDRESS = 1212
        const val RC_CHANGE_ADDRESS = 1213
    }

    private val adapter by lazy { ShippingAdapter(R.layout.item_shipment, null) }

    override fun getPresenter(): CheckoutShippingContact.Presenter
        = CheckoutShippingPresenter()

    override val layout = R.layout.activity_checkout_shipping

    override fun initEventAndData() {
        setToolBar(findViewById(R.id.toolbar), "Hình thức giao hàng")
        recyclerView.adapter = adapter
        // Checking first means a missing address sends the user to add one before any shipment
        // data is requested.
        if (!Pref.contains("address")) {
            startActivityForResult(Intent(this, AddAddressActivity::class.java), RC_ADD_ADDRESS)
        } else {
            setAddress()
        }
        txt_change_address.setOnClickListener {
            startActivityForResult(Intent(this, ListAddressActivity::class.java), RC_ADD_ADDRESS)
        }
        btContinueCheckout.setOnClickListener {
            mPresenter?.order()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; whether Pref now holds an address decides the outcome, so
        // cancelling the add screen with nothing saved ends checkout.
        if (requestCode == RC_ADD_ADDRESS) {
            if (!Pref.contains("address")) {
                finish()
            } else {
                setAddress()
            }
        }
    }

    // Parses the stored address JSON into the address and name-phone lines, then requests shipment
    // data; with no stored address it relaunches the add screen instead.
    private fun setAddress() {
        if (!Pref.contains("address")) {
            startActivityForResult(Intent(this, AddAddressActivity::class.java), RC_ADD_ADDRESS)
        } else {
            val addressJson = Pref.preferences?.getString("address", null)
            var administrative: Administrative? = null
            try {
                addressJson?.apply {
                    val gson = Gson()
                    // Invalid or unparsable JSON leaves administrative null, so the address lines
                    // keep their previous text while getData still runs.
                    if (JsonUtil.isValid(addressJson)) {
                        administrative = gson.fromJson(addressJson, Administrative::class.java)
                    }
                }
            } catch (exp: Exception) {
            }
            administrative?.apply {
                txt_address.text = "$street, ${ward.name}, ${district.name}, ${province.name}"
                txt_name_phone.text = "$full_name - $phone_number"
            }
            mPresenter?.getData()
        }
    }

    override fun setContent(shipmentProducts: List<ShipmentProduct>) {
        var totalShip = 0
        var totalPrice = 0
        shipmentProducts.forEach {
            // A null priceShip counts as 0. For example, groups with priceTotal 100000 and 50000
            // and priceShip 20000 and null give goods 150000, shipping 20000 and a total of
            // 170000.
            totalShip += (it.priceShip ?: 0)
            totalPrice += it.priceTotal
        }
        txt_total_price_1.text = totalPrice.price()
        txt_total_ship.text = totalShip.price()
        tvTotalPrice.text = (totalPrice + totalShip).price()

        // The delivery-count note appears only for two or more shipment groups, with the group
        // count in its text.
        if (shipmentProducts.size >= 2) {
            txt_count_ship.visibility = View.VISIBLE
            txt_count_ship.text = "Đơn hàng sẽ được giao ${shipmentProducts.size} lần"
        } else {
            txt_count_ship.visibility = View.GONE
        }
        adapter.setNewData(shipmentProducts)
    }

    override fun orderSuccess() {
        // RESULT_OK is what makes CartProductActivity finish when this screen returns.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
