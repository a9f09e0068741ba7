/*
 * Drives the address screens against the backend and checks both sides: the address kept in Pref
 * under "address" and what the server reports. Choice fields fill from server lists that arrive
 * asynchronously, so pick keeps reopening the dialog until enough rows exist. Adding an address
 * first checks the empty-form toast, then that the new address becomes both the saved one and the
 * server's default. The list test checks that choosing a row moves the default.
 */
package com.obmeren.vietsens

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.ui.account.activity.AddAddressActivity
import com.obmeren.vietsens.ui.account.activity.ListAddressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A fixed phone-sized screen, so the lists lay out their rows and childCount can count them.
 */
@Config(qualifiers = "w360dp-h640dp")
class AddressTest : ShopTestBase() {

    /**
     * Pref stores values as Gson JSON text, so the saved address is read back with getString and
     * Gson.
     */
    private fun savedAddress(): Administrative =
        Gson().fromJson(Pref.preferences!!.getString("address", null), Administrative::class.java)

    /** Opens the field's choice dialog until the server's list is in it, then picks entry [index]. */
    private fun pick(field: View, index: Int) = waitUntil {
        field.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val list = find(dialog.window!!.decorView, RecyclerView::class.java)
        // If the rows are not there yet, the dialog is dismissed so the next round opens it anew.
        // waitUntil repeats this every 20 ms for up to 10 s.
        if (list != null && list.childCount > index) list.getChildAt(index).performClick() else dialog.dismiss()
        list != null && list.childCount > index
    }

    @Test
    fun addAddressFromTheServersListsBecomesTheSavedAddress() {
        login()
        val screen = Robolectric.buildActivity(AddAddressActivity::class.java).setup().get()
        val send = screen.findViewById<View>(R.id.btContinueCheckout)!!
        send.performClick()
        // Idles once so the click's toast is posted before it is read.
        waitUntil { true }
        assertEquals("Xin vui lòng điền đủ thông tin!", ShadowToast.getLatestToast().view!!
            .findViewById<TextView>(android.R.id.message)!!.text.toString())
        // An incomplete form keeps the screen open.
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.edFullName)!!.setText("Chị Lan")
        screen.findViewById<EditText>(R.id.edPhone)!!.setText("0912345678")
        screen.findViewById<EditText>(R.id.edStreet)!!.setText("5 Lê Lợi")
        pick(screen.findViewById(R.id.edRegion)!!, 1)
        pick(screen.findViewById(R.id.edDistrict)!!, 0)
        pick(screen.findViewById(R.id.edWard)!!, 1)
        // The picked ward's name is written into its field.
        assertEquals("Phường Bến Thành", text(screen.window.decorView, R.id.edWard))
        send.performClick()
        waitUntil { screen.isFinishing }
        val saved = savedAddress()
        assertEquals("5 Lê Lợi, Phường Bến Thành, Quận 1, TP Hồ Chí Minh",
            "${saved.street}, ${saved.ward.name}, ${saved.district.name}, ${saved.province.name}")
        // single() also asserts that the account now has exactly one address on the server.
        val onServer = data.getAddress().blockingFirst().data.single()
        assertEquals(saved._id, onServer._id)
        // The first address becomes the default without being chosen.
        assertEquals(true, onServer.default)
    }

    @Test
    fun pickingAnAddressInTheListMakesItTheDefault() {
        login()
        addAddress("10 Kim Mã")
        val second = addAddress("20 Hàng Đào", 1, 102, 10201)
        val screen = Robolectric.buildActivity(ListAddressActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Both rows come from the server, so the test waits for them to load.
        waitUntil { list.childCount == 2 }
        assertEquals("Người Nhận - 0911000111", text(rows(list)[0], R.id.tvText1))
        assertEquals("10 Kim Mã, Phường Điện Biên, Quận Ba Đình, Hà Nội", text(rows(list)[0], R.id.tvText2))

        // Selecting the second row and continuing must move the server's default and update the
        // saved copy.
        rows(list)[1].performClick()
        screen.findViewById<View>(R.id.btContinueCheckout)!!.performClick()
        // Finishing alone is not enough; the server must also report the second address as the
        // default.
        waitUntil { screen.isFinishing && data.getAddressDefault().blockingFirst().data._id == second._id }
        assertEquals("20 Hàng Đào", savedAddress().street)
    }
}
