/*
 * Covers checkout from a cart: split by vendor, shipping priced per vendor, orders placed, and the
 * screens closing in a chain. ShopTestBase supplies login, addresses, cart rows and a direct data
 * client, which the tests use to set up state and then check the backend's orders. The cart starts
 * CheckoutShippingActivity for a result, and the test feeds that result back by hand to see the
 * cart close. Without a saved address, checkout first asks AddAddressActivity for one.
 */
package com.obmeren.vietsens

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.ui.account.activity.AddAddressActivity
import com.obmeren.vietsens.ui.product.activity.CartProductActivity
import com.obmeren.vietsens.ui.product.activity.CheckoutShippingActivity
import com.obmeren.vietsens.ui.product.view.ShipmentProductView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fixes the screen size, so that enough rows are laid out for the childCount checks below.
 */
@Config(qualifiers = "w360dp-h640dp")
class CheckoutTest : ShopTestBase() {

    @Test
    fun checkoutGroupsPerVendorPricesShippingAndPlacesTheOrder() {
        login()
        // Checkout reads the saved address from Pref under the key "address". The second test
        // leaves it out to reach the add-address path.
        Pref.put("address", addAddress("1 Tràng Tiền"))
        // createDate orders the cart rows. p020 has the largest value and is the newest, so its Da
        // Nang group comes first, as the comment below relies on.
        addToCart("p001", 2, createDate = 1000)
        addToCart("p013", 1, createDate = 2000)
        addToCart("p020", 1, createDate = 3000)
        val cart = Robolectric.buildActivity(CartProductActivity::class.java).setup()
        // Three rows are needed before continuing, so that the cart holds all three products when
        // checkout starts.
        waitUntil { cart.get().findViewById<RecyclerView>(R.id.recyclerView)!!.childCount == 3 }
        cart.get().findViewById<View>(R.id.btContinueCheckout)!!.performClick()
        val started = shadowOf(cart.get()).nextStartedActivityForResult
        assertEquals(CheckoutShippingActivity::class.java.name, started.intent.component!!.className)

        val checkout = Robolectric.buildActivity(CheckoutShippingActivity::class.java, started.intent).setup().get()
        val root = checkout.window.decorView
        assertEquals("1 Tràng Tiền, Phường Điện Biên, Quận Ba Đình, Hà Nội", text(root, R.id.txt_address))
        assertEquals("Người Nhận - 0911000111", text(root, R.id.txt_name_phone))
        val groups = checkout.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Da Nang group (p020 newest) and the Hanoi group (p013 + p001), each with its server ship price:
        // Hanoi: 1350 g, 390,000 -> 15,000 + 10,000 + 5,000 + 1,950 -> 32,000; Da Nang: 300 g, 85,000 -> 36,000
        waitUntil { text(root, R.id.txt_total_ship) == "68,000đ" && groups.childCount == 2 }
        // 475,000 is the products' total. The total on the next line adds the 68,000 shipping,
        // which is 32,000 for Hanoi plus 36,000 for Da Nang.
        assertEquals("475,000đ", text(root, R.id.txt_total_price_1))
        assertEquals("543,000đ", text(root, R.id.tvTotalPrice))
        // Two vendor groups give two deliveries.
        assertEquals("Đơn hàng sẽ được giao 2 lần", text(root, R.id.txt_count_ship))
        // Row 1 is the Hanoi group because Da Nang sorts first. Its number reads "Lần 2:", its
        // price is the 32,000 server quote, and it lists p013 and p001.
        val hanoi = find(rows(groups)[1], ShipmentProductView::class.java)!!
        assertEquals("Lần 2:", text(hanoi, R.id.txt_position))
        assertEquals("32,000đ", text(hanoi, R.id.tvPrice))
        assertEquals(2, hanoi.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)

        checkout.findViewById<View>(R.id.btContinueCheckout)!!.performClick()
        // Placing the order finishes the screen and empties the local cart, so getCount drops to
        // 0.
        waitUntil { checkout.isFinishing && db { getCount() } == 0 }
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).resultCode)
        val orders = data.getOrders(mapOf("page" to 1, "limit" to 10)).blockingFirst().data
        // One order per vendor, each carrying its own shipping price. Sorting makes the check
        // independent of the order the server lists them in.
        assertEquals(listOf(32000, 36000), orders.map { it.ship_price }.sorted())
        assertEquals(475000, orders.sumOf { it.products_price })
        // The OK result from checkout is what makes the cart finish.
        shadowOf(cart.get()).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(cart.get().isFinishing)
    }

    @Test
    fun withoutSavedAddressAddAddressOpensFirstAndCheckoutClosesIfNoneSaved() {
        login()
        addToCart("p001", 1)
        // No address is saved here, so checkout immediately starts AddAddressActivity for a
        // result.
        val checkout = Robolectric.buildActivity(CheckoutShippingActivity::class.java).setup().get()
        val started = shadowOf(checkout).nextStartedActivityForResult
        assertEquals(AddAddressActivity::class.java.name, started.intent.component!!.className)
        // Cancelling the address screen with nothing saved closes checkout.
        shadowOf(checkout).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertTrue(checkout.isFinishing)
    }

    @Test
    fun oneVendorIsOneShipmentWithoutNumber() {
        login()
        Pref.put("address", addAddress("2 Lê Lợi", 2, 201, 20101))
        addToCart("p014", 3)
        val checkout = Robolectric.buildActivity(CheckoutShippingActivity::class.java).setup().get()
        val root = checkout.window.decorView
        val groups = checkout.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Waits until shipping has been priced, so that the total is no longer "0đ", and the
        // single vendor group is shown.
        waitUntil { text(root, R.id.txt_total_ship) != "0đ" && groups.childCount == 1 }
        // With one shipment, both the delivery count and the group's "Lần" label are hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.txt_count_ship)!!.visibility)
        assertEquals(View.GONE, rows(groups)[0].findViewById<View>(R.id.txt_position)!!.visibility)
    }
}
