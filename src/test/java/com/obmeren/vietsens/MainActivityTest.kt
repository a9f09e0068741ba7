package com.obmeren.vietsens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.ui.account.activity.ProfileActivity
import com.obmeren.vietsens.ui.main.MainActivity
import com.obmeren.vietsens.ui.order.fragment.ListOrderFragment
import com.obmeren.vietsens.ui.product.fragment.ProductsMainFragment
import com.obmeren.vietsens.ui.scanner.fragment.ScannerMainFragment
import com.obmeren.vietsens.ui.vendor.fragment.VendorMainFragment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h800dp")
class MainActivityTest : BackendTestBase() {

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { true }
        return activity
    }

    private fun visibleFragment(activity: MainActivity) =
            activity.supportFragmentManager.fragments.filterIsInstance<SimpleFragment>().single { !it.isHidden }

    private fun openDrawerAndClick(activity: MainActivity, text: String) {
        findViews(activity.window.decorView).filterIsInstance<DrawerLayout>().first()
                .openDrawer(GravityCompat.START, false)
        waitUntil { findText(activity, text) != null }
        var row: View = findText(activity, text)!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        waitUntil { true }
    }

    private fun findViews(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { findViews(view.getChildAt(it)) } else emptyList()

    private fun findText(activity: MainActivity, text: String) =
            findViews(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }

    @Test
    fun startsOnScannerAndDrawerSwitchesScreens() {
        val activity = start()
        assertTrue(visibleFragment(activity) is ScannerMainFragment)
        openDrawerAndClick(activity, "Danh sách doanh nghiệp")
        assertTrue(visibleFragment(activity) is VendorMainFragment)
        openDrawerAndClick(activity, "Sản phẩm")
        assertTrue(visibleFragment(activity) is ProductsMainFragment)
        openDrawerAndClick(activity, "Đơn hàng")
        assertTrue(visibleFragment(activity) is ListOrderFragment)
    }

    @Test
    fun headerOpensLoginWhenLoggedOutAndProfileWhenLoggedIn() {
        var activity = start()
        openDrawerAndClick(activity, "Đăng nhập")
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        DataManager.getInstance().setProfile(Gson().fromJson("{\"_id\":\"u1\",\"full_name\":\"Nguyễn An\",\"token\":\"t\"}", Profile::class.java))
        activity = start()
        openDrawerAndClick(activity, "Nguyễn An")
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
