/*
 * Checks MainActivity's drawer and header against BackendTestBase. The scanner screen shows first,
 * and each drawer item then leaves exactly one SimpleFragment visible. The header name reads "Đăng
 * nhập" with no profile and opens the login screen. With a profile set in DataManager, it shows
 * the profile's name and opens ProfileActivity.
 */
package com.obmeren.vietsens

import android.widget.TextView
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * Fixes the screen size for every test in this class.
 */
@Config(qualifiers = "w360dp-h800dp")
class MainActivityTest : BackendTestBase() {

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { true }
        return activity
    }

    /**
     * single throws unless exactly one SimpleFragment is visible. A switch that left two screens
     * visible, or hid them all, therefore fails here.
     */
    private fun visibleFragment(activity: MainActivity) =
            activity.supportFragmentManager.fragments.filterIsInstance<SimpleFragment>().single { !it.isHidden }

    private fun clickHeaderName(activity: MainActivity, name: String) {
        val header = activity.findViewById<TextView>(R.id.txtUserName)!!
        // Checks the name shown before tapping, so each tap is known to come from the expected
        // header state.
        assertEquals(name, header.text.toString())
        header.performClick()
    }

    @Test
    fun startsOnScannerAndDrawerSwitchesScreens() {
        val activity = start()
        assertTrue(visibleFragment(activity) is ScannerMainFragment)
        openDrawerItem(activity, R.string.list_enterprises)
        assertTrue(visibleFragment(activity) is VendorMainFragment)
        openDrawerItem(activity, R.string.produces)
        assertTrue(visibleFragment(activity) is ProductsMainFragment)
        openDrawerItem(activity, R.string.orders)
        assertTrue(visibleFragment(activity) is ListOrderFragment)
    }

    @Test
    fun headerOpensLoginWhenLoggedOutAndProfileWhenLoggedIn() {
        var activity = start()
        clickHeaderName(activity, "Đăng nhập")
        assertNotNull(started(activity, LoginRegisterActivity::class.java))

        // The profile is built from JSON with only an id, a name and a token. It is set before a
        // new activity starts, because the header is read when the activity starts.
        DataManager.getInstance().setProfile(Gson().fromJson("{\"_id\":\"u1\",\"full_name\":\"Nguyễn An\",\"token\":\"t\"}", Profile::class.java))
        activity = start()
        clickHeaderName(activity, "Nguyễn An")
        assertNotNull(started(activity, ProfileActivity::class.java))
    }
}
