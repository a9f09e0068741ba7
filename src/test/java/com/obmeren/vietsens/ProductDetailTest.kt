/*
 * Drives ProductDetailActivity under Robolectric with a product_id extra and checks what its
 * sections show, where the vendor card leads, and what the buy button does. Screen data arrives
 * asynchronously, so each check first polls with waitUntil until a view shows loaded content. The
 * review count text is the loaded signal for the whole screen. The vendor's other-products list
 * needs its own wait. Buying reads the login state when the button is tapped and reports through
 * the cart quantity, which the tests poll after each tap.
 */
package com.obmeren.vietsens

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.vendor.activity.VendorDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The product detail screen: what it shows, the vendor card, and buying. */
class ProductDetailTest : BackendTestBase() {

    /**
     * Launches the detail screen through create, start and resume, then blocks until the product
     * has loaded, so callers can read every section at once.
     */
    private fun open(productId: String): ProductDetailActivity {
        val intent = Intent().putExtra("product_id", productId)
        val activity = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        // layOut is re-run on each poll. A non-empty review count text is the sign that the
        // product answer has been bound.
        waitUntil { activity.layOut(); activity.productReview.findViewById<TextView>(R.id.txt_count_review).text.isNotEmpty() }
        return activity
    }

    @Test
    fun detailShowsProductVendorSpecsDescriptionReviewsAndOtherProducts() {
        // The review must be posted by a logged-in user before the screen opens, so the count
        // reads "(1 đánh giá)" on first load.
        registerAndLogIn("0901800001")
        postReview("p002", 4f, "Chè lam dẻo, thơm")
        val detail = open("p002")
        val other = detail.productVendorListProductOther.findViewById<RecyclerView>(R.id.recycler_view)
        // The other-products list loads separately from the product; a missing adapter counts as
        // zero items, so the wait keeps polling until it is attached and filled.
        waitUntil { detail.layOut(); (other.adapter?.itemCount ?: 0) > 0 }

        assertTrue(texts(detail.productHeader).containsAll(listOf("Chè lam Thạch Xá hộp 300g", "45,000đ")))
        // The product has two images, so the header pager holds two pages.
        assertEquals(2, detail.productHeader.findViewById<ViewPager>(R.id.viewpager_image).adapter!!.count)
        assertTrue(texts(detail.productVendor).containsAll(listOf("Đặc sản Hà Thành",
            "36 Hàng Đường, Phường Hàng Đào, Quận Hoàn Kiếm, Hà Nội")))
        assertTrue(texts(detail.productSpecifications).containsAll(listOf("Xuất xứ", "Hà Nội", "Hạn sử dụng", "30 ngày")))
        assertTrue(texts(detail.productDescription).contains("Chè lam dẻo thơm mạch nha, gừng và lạc rang."))
        assertTrue(texts(detail.productReview).containsAll(listOf("(1 đánh giá)", "Chè lam dẻo, thơm")))
        // the vendor's first page of products (10 of 12), with "see all"
        assertEquals(10, other.adapter!!.itemCount)
        // txt_see_all is visible because the vendor has more products than the first page shows.
        assertEquals(View.VISIBLE, detail.productVendorListProductOther.findViewById<View>(R.id.txt_see_all).visibility)

        // Tapping the vendor card starts VendorDetailActivity and passes the Vendor as a
        // parcelable extra under "vendor".
        detail.productVendor.performClick()
        val vendor = shadowOf(detail).nextStartedActivity
        assertEquals(VendorDetailActivity::class.java.name, vendor.component!!.className)
        assertEquals("v-hanoi", vendor.getParcelableExtra<Vendor>("vendor")!!._id)
    }

    @Test
    fun buyAddsToCartWhenLoggedInAndRaisesQuantityElseSendsToLogin() {
        // A null profile means logged out, so the first tap must go to the login screen.
        DataManager.getInstance().setProfile(null)
        val detail = open("p007")
        detail.tvBuy.performClick()
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // The logged-out tap adds nothing to the cart.
        assertEquals(0, cartQuantity("p007"))

        // Logging in after the screen is open still works on the same activity, because buy checks
        // the profile when it is tapped.
        registerAndLogIn("0901800002")
        detail.tvBuy.performClick()
        // The cart write is asynchronous, so the quantity is polled; one tap gives quantity 1 and
        // shows the buy dialog.
        waitUntil { cartQuantity("p007") == 1 }
        assertTrue(detail.bottomBuyDialog!!.isShowing)
        // A second tap raises the same product's quantity from 1 to 2.
        detail.tvBuy.performClick()
        waitUntil { cartQuantity("p007") == 2 }
        // Buying while logged in starts no other screen.
        assertEquals(null, shadowOf(detail).nextStartedActivity)
    }

    @Test
    fun buyBeforeTheProductHasLoadedAddsNothing() {
        // The login has to happen before the API address changes, because the login itself needs
        // the server.
        registerAndLogIn(newPhone())
        // Port 1 on loopback has nothing listening, so the product request fails and the screen
        // never gets its product.
        System.setProperty("vietsens.api.url", "http://127.0.0.1:1/api/")
        // Clearing the client follows the property change, so the next requests go to the
        // unreachable address.
        DataManager.getInstance().clearClient()
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java,
            Intent().putExtra("product_id", "p008")).setup().get()
        detail.tvBuy.performClick()
        // One wait cycle lets the failed load and the tap settle before the checks.
        waitUntil { true }
        // Without a loaded product, buy neither opens the dialog nor writes to the cart.
        assertEquals(null, detail.bottomBuyDialog)
        assertEquals(0, cartQuantity("p008"))
    }
}
