/*
 * Covers the orders screen and OrderPresenter against orders placed through ShopTestBase. Tests
 * open the orders fragment from MainActivity's drawer, then wait for pages of ten to load. A
 * load-more footer row counts as an extra adapter item. The detail screen is reached by tapping a
 * row or by an order_id extra, and cancelling there goes through a confirm dialog. The presenter
 * test swaps in a recording view and breaks the API address between calls, checking that a failed
 * later page leaves what was already shown and that the next more() loads the page.
 */
package com.obmeren.vietsens

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.obmeren.vietsens.base.order.OrderContact
import com.obmeren.vietsens.model.bean.Order
import com.obmeren.vietsens.presenter.order.OrderPresenter
import com.obmeren.vietsens.ui.main.MainActivity
import com.obmeren.vietsens.ui.order.activity.OrderDetailActivity
import com.obmeren.vietsens.ui.order.fragment.ListOrderFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "w360dp-h640dp")
class OrderTest : ShopTestBase() {

    /**
     * The controller is kept so that a test can pause and resume MainActivity. main is kept so
     * that openDrawerItem can be called again later.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    /** Starts the main screen, picks "Đơn hàng" in the drawer and gives the orders fragment's view. */
    private fun openOrders(): View {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        waitUntil { true }
        openDrawerItem(main, R.string.orders)
        waitUntil { true }
        // The orders fragment is found by type among all fragments, and its view is required to
        // exist.
        return main.supportFragmentManager.fragments.first { it is ListOrderFragment }.requireView()
    }

    @Test
    fun ordersListPagesOpensDetailAndCancelsPendingOrder() {
        login()
        val address = addAddress("1 Tràng Tiền")
        // Eleven orders are placed. The p001 order comes last, and it is the one expected at the
        // top of the list.
        repeat(10) { placeOrder(address, "p021" to 1) }
        placeOrder(address, "p001" to 2)
        val orders = openOrders()
        val list = orders.findViewById<RecyclerView>(R.id.view_main)!!
        waitUntil { list.adapter!!.itemCount == 11 && list.childCount > 0 } // 10 orders and the load-more footer
        // The first row shows the most recent order and its pending status.
        assertEquals("Ô mai mơ gừng Hàng Đường 500g", text(rows(list)[0], R.id.tvOrderTitle))
        assertEquals("Chờ duyệt", text(rows(list)[0], R.id.tvOrderStatus))
        waitFor(300) // the drawer pick's second refresh is in too
        list.scrollToPosition(10)
        // Scrolling to position 10, the footer, loads page 2. That adds one order, so the item
        // count goes from 11 to 12.
        waitUntil { list.adapter!!.itemCount == 12 } // page 2 appended after the footer came into view

        list.scrollToPosition(0)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row click starts OrderDetailActivity from MainActivity. Its intent is replayed to
        // build the detail screen.
        val intent = shadowOf(orders.context as MainActivity).nextStartedActivity
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        val root = detail.window.decorView
        waitUntil { detail.findViewById<RecyclerView>(R.id.recyclerView)!!.childCount == 1 }
        val item = rows(detail.findViewById(R.id.recyclerView)!!)[0]
        // The order for two units of p001 shows " x2", with 240,000 for products and 32,000 for
        // shipping, and 240,000 + 32,000 = 272,000 total.
        assertEquals(" x2", text(item, R.id.tvQuantity))
        assertEquals("Người Nhận", text(root, R.id.tvFullName))
        assertEquals("1 Tràng Tiền, Phường Điện Biên, Quận Ba Đình, Hà Nội", text(root, R.id.tvAddress))
        assertEquals("240,000đ", text(root, R.id.txt_total_price1))
        assertEquals("32,000đ", text(root, R.id.txt_price_ship))
        assertEquals("272,000đ", text(root, R.id.txtPriceTotal))

        // Cancel asks for confirmation. Only the dialog's positive button sends the cancel, after
        // which the status text changes and the cancel link hides.
        root.findViewById<View>(R.id.tv_cancel)!!.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { text(root, R.id.tvOrderStatus) == "Khách hàng đã huỷ" }
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_cancel)!!.visibility)
        val orderId = data.getOrders(mapOf("page" to 1, "limit" to 1)).blockingFirst().data[0]._id
        // The newest order is fetched back through the data client, and its status id after
        // cancelling is 2 on the server.
        assertEquals(2, data.getOrderDetail(orderId).blockingFirst().data.status.id)
    }

    /**
     * Polls waitUntil until more than ms milliseconds of wall-clock time have passed. Pending work
     * keeps running meanwhile, with no fixed sleep.
     */
    private fun waitFor(ms: Long) {
        val start = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - start > ms }
    }

    @Test
    fun listReturnedToCanScrollBeforeItsRefreshArrives() {
        login()
        val address = addAddress("5 Kim Mã")
        repeat(10) { placeOrder(address, "p021" to 1) }
        val list = openOrders().findViewById<RecyclerView>(R.id.view_main)!!
        waitUntil { list.adapter!!.itemCount == 11 && list.childCount > 0 }
        waitFor(300)
        // Pause and resume trigger the screen's refresh when it comes back. Scrolling right after
        // must leave the list at 11 items with rows shown, instead of empty while that refresh is
        // in flight.
        controller.pause().resume()
        list.scrollBy(0, 2000)
        waitUntil { list.adapter!!.itemCount == 11 && list.childCount > 0 }
    }

    @Test
    fun failedLaterPageKeepsTheListAndIsAskedForAgain() {
        login()
        val address = addAddress("6 Kim Mã")
        repeat(11) { placeOrder(address, "p021" to 1) }
        val shown = ArrayList<String>()
        // The fake view records only content, more, error and empty calls, so the final list shows
        // exactly which of them the presenter made.
        val view = object : OrderContact.View {
            override fun setContents(products: List<Order>) { shown.add("page ${products.size}") }
            override fun setMore(products: List<Order>) { shown.add("more ${products.size}") }
            override fun showErrorMsg(msg: String) {}
            override fun stateMain() {}
            override fun stateLoading() {}
            override fun stateError() { shown.add("error") }
            override fun stateEmpty() { shown.add("empty") }
            override fun showProgressDialog() {}
            override fun dismissProgressDialog() {}
        }
        val presenter = OrderPresenter().apply { attachView(view); refresh() }
        // The first refresh gives a page of ten out of the eleven orders.
        waitUntil { shown.isNotEmpty() }
        System.setProperty("vietsens.api.url", "http://127.0.0.1:1/api/")
        // clearClient drops the current client so that the next call uses the changed address. The
        // first more() therefore hits an address with no backend behind it.
        data.clearClient()
        presenter.more()
        // Gives the failing request time to finish before the address is restored.
        waitFor(500)
        System.setProperty("vietsens.api.url", server.baseUrl)
        data.clearClient()
        presenter.more()
        waitUntil { shown.size > 1 }
        // The failed page adds no "error" and no "empty" entry. The retry then delivers the
        // remaining order as "more 1".
        assertEquals(listOf("page 10", "more 1"), shown)
    }

    @Test
    fun detailLoadsTheOrderById() {
        login()
        placeOrder(addAddress("3 Kim Mã"), "p022" to 1)
        val order = data.getOrders(mapOf("page" to 1, "limit" to 10)).blockingFirst().data.single()
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("order_id", order._id)
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        // The order code appearing shows that the screen loaded the order from its id alone, and a
        // new order can still be cancelled.
        waitUntil { text(detail.window.decorView, R.id.tvOrderCode) == order.code }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_cancel)!!.visibility)
    }

    @Test
    fun emptyOrdersViewGivesWayToTheListWhenPickedAgain() {
        login()
        val orders = openOrders()
        val list = orders.findViewById<RecyclerView>(R.id.view_main)!!
        // With no orders, the empty view shows and the list is hidden.
        waitUntil { orders.findViewById<View>(R.id.view_empty)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
        placeOrder(addAddress("4 Kim Mã"), "p023" to 3)
        // Picking the orders item again reloads. After one order is placed, the list comes back
        // with two rows, the order and the ended footer, and the empty view is hidden.
        openDrawerItem(main, R.string.orders)
        waitUntil { list.visibility == View.VISIBLE && list.childCount == 2 } // the order and the ended footer
        assertEquals(View.GONE, orders.findViewById<View>(R.id.view_empty)!!.visibility)
        assertEquals("Son dưỡng sáp ong", text(rows(list)[0], R.id.tvOrderTitle))
    }
}
