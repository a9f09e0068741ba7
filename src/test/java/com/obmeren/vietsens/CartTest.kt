/*
 * Checks the cart against products added with addToCart: the main screen's badge, the cart rows,
 * the title's count and the total, after each change. The badge counts distinct products while the
 * title counts units, and the total is each row's unit price times its quantity. When logged out,
 * the badge still shows but opens the login screen instead.
 */
package com.obmeren.vietsens

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.ui.main.MainActivity
import com.obmeren.vietsens.ui.product.activity.CartProductActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h640dp")
class CartTest : ShopTestBase() {

    @Test
    fun cartButtonOpensCartWhoseRowsAndTotalsFollowEachChange() {
        login()
        addToCart("p001", 2, createDate = 1000)
        addToCart("p020", 1, createDate = 2000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val badge = main.get().findViewById<View>(R.id.ll_cart)!!
        // The badge shows the number of products, 2, not the 3 units.
        waitUntil { badge.visibility == View.VISIBLE && text(badge, R.id.txt_cart_count) == "2" }
        badge.performClick()
        // When logged in, the click starts the cart screen directly; its intent is reused to build
        // that screen.
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(CartProductActivity::class.java.name, intent.component!!.className)

        val cart = Robolectric.buildActivity(CartProductActivity::class.java, intent).setup().get()
        val list = cart.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { list.childCount == 2 }
        // newest first: the oil from Da Nang, then the Hanoi sweets
        val oil = rows(list)[0]
        assertEquals("Dầu dừa nguyên chất 250ml", text(oil, R.id.txt_name))
        assertEquals("Cung cấp bởi: Thảo mộc Sơn Trà", text(oil, R.id.tvSeller))
        assertEquals("85,000đ", text(oil, R.id.tvDiscountPrice))
        assertEquals("1", text(oil, R.id.tvQuantity))
        // The title counts units, 1 + 2 = 3, and the total sums price × quantity: 85,000 × 1 +
        // 120,000 × 2 = 325,000.
        assertEquals("Giỏ hàng(3)", cart.supportActionBar!!.title)
        assertEquals("325,000đ", text(cart.window.decorView, R.id.tvTotalPrice))

        // One more of the first row: 2 × 85,000 + 240,000 = 410,000, and 4 units.
        oil.findViewById<View>(R.id.ivIncrease)!!.performClick()
        waitUntil { text(rows(list)[0], R.id.tvQuantity) == "2" }
        assertEquals("Giỏ hàng(4)", cart.supportActionBar!!.title)
        assertEquals("410,000đ", text(cart.window.decorView, R.id.tvTotalPrice))

        // The second row goes from 2 to 1: 410,000 − 120,000 = 290,000.
        rows(list)[1].findViewById<View>(R.id.ivDecrease)!!.performClick()
        waitUntil { text(rows(list)[1], R.id.tvQuantity) == "1" }
        assertEquals("290,000đ", text(cart.window.decorView, R.id.tvTotalPrice))

        // Removing the first row leaves one product at 120,000 and one unit.
        rows(list)[0].findViewById<View>(R.id.ivRemove)!!.performClick()
        waitUntil { list.childCount == 1 }
        assertEquals("Giỏ hàng(1)", cart.supportActionBar!!.title)
        assertEquals("120,000đ", text(cart.window.decorView, R.id.tvTotalPrice))

        // The badge is re-read when main resumes, so pausing and resuming picks up the cart's
        // changes.
        main.pause().resume()
        waitUntil { text(badge, R.id.txt_cart_count) == "1" }
        // Emptying the cart outside the UI hides the badge on the next resume.
        db { deleteAllCart() }
        main.pause().resume()
        waitUntil { badge.visibility == View.GONE }
    }

    @Test
    fun decreaseStopsAtOne() {
        login()
        addToCart("p013", 1)
        val cart = Robolectric.buildActivity(CartProductActivity::class.java).setup().get()
        val list = cart.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { list.childCount == 1 }
        // Decreasing at quantity 1 changes neither the stored quantity nor the row.
        rows(list)[0].findViewById<View>(R.id.ivDecrease)!!.performClick()
        waitUntil { true }
        assertEquals(1, db { getProductById("p013") }.quantity)
        assertEquals("1", text(rows(list)[0], R.id.tvQuantity))
    }

    @Test
    fun emptyCartHasNoCountInTheTitleAndZeroTotal() {
        login()
        val cart = Robolectric.buildActivity(CartProductActivity::class.java).setup().get()
        // An empty cart still shows a total, 0đ, and a title without the bracketed count.
        waitUntil { text(cart.window.decorView, R.id.tvTotalPrice) == "0đ" }
        assertEquals("Giỏ hàng", cart.supportActionBar!!.title)
        assertEquals(0, cart.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)
    }

    @Test
    fun cartButtonSendsToLoginWhenLoggedOut() {
        // No login() here; the badge shows from the added product alone.
        addToCart("p002", 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = main.findViewById<View>(R.id.ll_cart)!!
        waitUntil { badge.visibility == View.VISIBLE }
        badge.performClick()
        // When logged out, the click opens the login screen instead of the cart.
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
