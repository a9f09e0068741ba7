/*
 * Drives the drawer's vendor and product screens in Robolectric against the backend that
 * BackendTestBase supplies. Each test starts MainActivity or a detail activity, then polls with
 * waitUntil, calling layOut inside the loop so that the RecyclerViews bind the rows the network
 * has delivered. Paging is checked by scrolling a list to its end and waiting for the adapter's
 * data to grow to the total across both pages. The third test shows the empty state for a category
 * with no products. It then swaps the API address and resets the DataManager singleton to reach
 * the error state.
 */
package com.obmeren.vietsens

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.ui.main.MainActivity
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.product.adapter.BigProductAdapter
import com.obmeren.vietsens.ui.product.adapter.ProductCategoryTabAdapter
import com.obmeren.vietsens.ui.product.fragment.ProductCategoryFragment
import com.obmeren.vietsens.ui.product.fragment.ProductsMainFragment
import com.obmeren.vietsens.ui.vendor.activity.VendorDetailActivity
import com.obmeren.vietsens.ui.vendor.adapter.ProductAdapter
import com.obmeren.vietsens.ui.vendor.adapter.VendorAdapter
import com.obmeren.vietsens.ui.vendor.fragment.VendorMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The drawer's vendor list and products screen, down to a product's detail. */
class CatalogueTest : BackendTestBase() {

    @Test
    fun vendorListOpensVendorWithPagedProductsAndAProduct() {
        // setup() takes the activity through create, start and resume, so the drawer and its
        // fragments exist before openDrawerItem is called.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openDrawerItem(main, R.string.list_enterprises)
        // Fragments are found by a tag equal to their class name, so a screen added under a
        // different tag would make this lookup fail on !!.
        val vendors = main.supportFragmentManager.findFragmentByTag(VendorMainFragment::class.java.name)!!
        val list = vendors.view!!.findViewById<RecyclerView>(R.id.view_main)
        val vendorAdapter = list.adapter as VendorAdapter
        // The condition re-runs layOut on every pass because the adapter's data can arrive before
        // any child view is laid out. Both parts must hold before the vendor name is read from the
        // screen, and ten items is the first page.
        waitUntil { main.layOut(); vendorAdapter.data.size == 10 && list.childCount > 0 }
        assertTrue(texts(list).contains("Đặc sản Hà Thành"))
        // scrolling to the end loads page 2 (12 vendors in all)
        list.scrollToEnd()
        // Twelve vendors means page 2 added the last two, as the comment above says.
        waitUntil { main.layOut(); vendorAdapter.data.size == 12 }
        // The list returns to the top and is laid out again, so that getChildAt(0) below is the
        // first vendor's row rather than whatever the scroll left there.
        list.scrollToPosition(0)
        main.layOut()

        list.getChildAt(0).performClick()
        // started is a BackendTestBase helper that gives the intent MainActivity launched for
        // VendorDetailActivity. That intent is replayed to build the detail screen.
        val intent = started(main, VendorDetailActivity::class.java)!!
        val detail = Robolectric.buildActivity(VendorDetailActivity::class.java, intent).setup().get()
        val products = detail.findViewById<RecyclerView>(R.id.view_main)
        val adapter = products.adapter as ProductAdapter
        // More than one item means at least the header and one product have loaded. More than one
        // child means both are laid out, so their texts can be read.
        waitUntil { detail.layOut(); adapter.data.size > 1 && products.childCount > 1 }
        // The header row shows the vendor's name and its membership line.
        assertTrue(texts(products).containsAll(listOf("Đặc sản Hà Thành", "Thành viên tham gia từ 12/05/2018")))
        products.scrollToEnd()
        // header + 10 products of page 1 + 2 of page 2
        waitUntil { detail.layOut(); adapter.data.size == 13 }
        // drop(1) skips the header at position 0. Every remaining item must be a Product whose
        // vendor id is v-hanoi, which shows that both pages were filtered to the tapped vendor.
        assertTrue(adapter.data.drop(1).all { (it as Product).vendor!!._id == "v-hanoi" })

        // Position 1 is the first product. Scrolling there and laying out makes sure a view holder
        // exists for it before findViewHolderForAdapterPosition is called.
        products.scrollToPosition(1)
        detail.layOut()
        // The click listener sits on root_view inside the row, not on the row's itemView.
        products.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.root_view).performClick()
        val open = shadowOf(detail).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, open.component!!.className)
        // The detail is opened by the product's _id, passed in the product_id extra.
        assertEquals((adapter.data[1] as Product)._id, open.getStringExtra("product_id"))
    }

    @Test
    fun productsScreenHasATabPerCategoryListingItsProductsPaged() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openDrawerItem(main, R.string.produces)
        val screen = main.supportFragmentManager.findFragmentByTag(ProductsMainFragment::class.java.name)!!
        val pager = screen.view!!.findViewById<ViewPager>(R.id.view_pager)
        // The pager gets one page per category once the categories arrive, and three are expected.
        waitUntil { main.layOut(); pager.adapter?.count == 3 }
        assertTrue(texts(screen.view!!).containsAll(listOf("Đặc sản vùng miền", "Trà & Cà phê", "Mỹ phẩm thiên nhiên")))

        // getItem(0) is the first category's fragment. Its view stays null until the pager has
        // attached it, so the test waits for that.
        val tab = (pager.adapter as ProductCategoryTabAdapter).getItem(0)
        waitUntil { main.layOut(); tab.view != null }
        val list = tab.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as BigProductAdapter
        // At least ten rows means the first page is in, and only then can scrolling to the end
        // trigger page 2.
        waitUntil { main.layOut(); adapter.data.size >= 10 }
        list.scrollToEnd()
        waitUntil { main.layOut(); adapter.data.size == 12 }
        // The ids run p001 through p012 in order; for example, "p%03d".format(1) gives "p001".
        // This checks that page 2 was appended after page 1 without gaps or repeats.
        assertEquals((1..12).map { "p%03d".format(it) }, adapter.data.map { it._id })
    }

    @Test
    fun categoryWithoutProductsShowsEmptyStateAndUnreachableBackendTheErrorState() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment is added directly to fl_main, with no drawer. A category id with no
        // products should end in the empty state, with the main list hidden.
        val empty = ProductCategoryFragment.newInstance("cat-none")
        main.supportFragmentManager.beginTransaction().add(R.id.fl_main, empty).commitNow()
        waitUntil { empty.view!!.findViewById<View>(R.id.view_empty)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.view!!.findViewById<View>(R.id.view_main).visibility)

        // Points the API at a loopback address with no backend behind it, which gives the
        // unreachable backend of the test's name.
        System.setProperty("vietsens.api.url", "http://127.0.0.1:1/api/")
        // mInstance is cleared by reflection so that the DataManager built before the property
        // changed is not reused. The property is set first so that whatever is built next reads
        // the new address.
        DataManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val failing = ProductCategoryFragment.newInstance("cat-dac-san")
        main.supportFragmentManager.beginTransaction().add(R.id.fl_main, failing).commitNow()
        waitUntil { failing.view!!.findViewById<View>(R.id.view_error)?.visibility == View.VISIBLE }
    }

    @Test
    fun productWithoutImagesIsListedUnderItsVendorAndCanBeBought() {
        registerAndLogIn(newPhone())
        // The vendor is fetched straight from DataManager with blockingFirst, using the same page
        // parameters the list uses, and then passed in the vendor extra instead of being tapped in
        // the list.
        val vendor = DataManager.getInstance().getVendors(mapOf("page" to 1, "pageSize" to 12)).blockingFirst()
            .data.first { it._id == "v-danang" }
        val detail = Robolectric.buildActivity(VendorDetailActivity::class.java, Intent().putExtra("vendor", vendor)).setup().get()
        val products = detail.findViewById<RecyclerView>(R.id.view_main)
        val adapter = products.adapter as ProductAdapter
        // Position 7 is the last of the eight items. Waiting for its view holder makes sure the
        // row can be read and clicked.
        waitUntil { detail.layOut(); adapter.data.size == 8 && products.findViewHolderForAdapterPosition(7) != null }
        val row = products.findViewHolderForAdapterPosition(7)!!.itemView
        assertTrue(texts(row).contains("Xà phòng sả chanh 100g"))

        row.findViewById<View>(R.id.root_view).performClick()
        // The intent the row click started is replayed to build ProductDetailActivity.
        val product = Robolectric.buildActivity(ProductDetailActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The toolbar title is set when the product has loaded, so a product without images still
        // gets this far.
        waitUntil { product.toolbar.title == "Xà phòng sả chanh 100g" }
        product.tvBuy.performClick()
        // Buying adds one unit of p026 to the local cart. registerAndLogIn above makes the buy
        // action available to this user.
        waitUntil { cartQuantity("p026") == 1 }
    }
}
