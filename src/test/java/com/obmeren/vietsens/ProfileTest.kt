/*
 * Checks ProfileActivity for a user who is signed in through DataManager rather than through the
 * login screen. The tests read the two tabs, edit the profile with text, a date dialog and a
 * picked avatar file, then submit and check the profile DataManager keeps. They also walk the
 * change-password form through its local checks and its server answers. Local checks show their
 * toast at once. Server answers are awaited with waitToast, and the new password is confirmed with
 * a real login.
 */
package com.obmeren.vietsens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.date.DatePicker
import com.blankj.utilcode.util.TimeUtils
import com.google.android.material.tabs.TabLayout
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.ui.account.activity.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.GregorianCalendar

/** The profile screen: its two tabs, updating the profile, changing the password. */
class ProfileTest : AccountTestBase() {

    /**
     * Registers the user with password "secret1" and stores the returned profile, so the screen
     * opens as that user.
     */
    private fun signedIn(phone: String): Profile =
        registerUser(phone, "secret1", "Phạm Minh").also { DataManager.getInstance().setProfile(it) }

    /**
     * Opens the profile screen and runs one wait cycle so its first load can settle.
     */
    private fun profileScreen(): ProfileActivity =
        Robolectric.buildActivity(ProfileActivity::class.java).setup().get().also { waitUntil { true } }

    @Test
    fun showAndUpdateProfile() {
        val signed = signedIn(newPhone())
        val a = profileScreen()
        val tabs = a.v<TabLayout>(R.id.tabLayout)
        // The tab order matters: changePassword moves the pager to index 1 to reach the password
        // form.
        assertEquals(str(R.string.profile), tabs.getTabAt(0)!!.text)
        assertEquals(str(R.string.change_password), tabs.getTabAt(1)!!.text)
        assertEquals("Phạm Minh", a.v<EditText>(R.id.edtFullName).text.toString())

        type(a.v(R.id.edtFullName), "Phạm Minh Châu")
        type(a.v(R.id.edtEmail), "chau@mail.example")
        type(a.v(R.id.edtAdress), "12 Hàng Bạc, Hà Nội")
        // birthday from the date dialog
        a.v<EditText>(R.id.edtBirthday).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // GregorianCalendar months start at zero, so month 4 is May, and the field shows
        // 17/05/1990.
        dialog.findViewById<DatePicker>(R.id.datetimeDatePicker).setDate(GregorianCalendar(1990, 4, 17), true)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("17/05/1990", a.v<EditText>(R.id.edtBirthday).text.toString())
        // avatar picked from the gallery
        click(a.v(R.id.imgUserAvatar))
        val pick = shadowOf(a).nextStartedActivityForResult
        val image = File(a.cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        click(a.v(R.id.btnUpdateProfile))

        // The stored avatar becomes non-null only once the update has come back, so it serves as
        // the completion signal.
        waitUntil { DataManager.getInstance().getProfile()!!.avatar != null }
        val stored = DataManager.getInstance().getProfile()!!
        assertEquals("Phạm Minh Châu", stored.full_name)
        assertEquals("chau@mail.example", stored.email)
        assertEquals("12 Hàng Bạc, Hà Nội", stored.address)
        // The birthday is kept as a date and is formatted back with dd/MM/yyyy to compare it.
        assertEquals("17/05/1990", TimeUtils.date2String(stored.dob, "dd/MM/yyyy"))
        // The update must keep the session token the signed-in profile had.
        assertEquals(signed.token, stored.token)
    }

    @Test
    fun changePassword() {
        val phone = newPhone()
        signedIn(phone)
        val a = profileScreen()
        a.v<ViewPager>(R.id.viewPage).currentItem = 1
        waitUntil { true }
        val old = a.v<EditText>(R.id.edtOldPassword)
        // Types all three password fields and presses the button, so each call replaces what the
        // previous one left.
        fun submit(o: String, n: String, c: String) {
            type(old, o)
            type(a.v(R.id.edtNewPassword), n)
            type(a.v(R.id.edtNewPasswordConfirm), c)
            click(a.v(R.id.btnChangePassword))
        }
        submit("", "newpass1", "newpass1")
        // Empty, missing and mismatched inputs are rejected before any request, so the toast is
        // read at once without waiting.
        assertEquals("Vui lòng nhập mật khẩu cũ", toastText())
        submit("secret1", "", "")
        assertEquals("Vui lòng nhập mật khẩu mới", toastText())
        submit("secret1", "newpass1", "newpass2")
        assertEquals("Mật khẩu mới không khớp", toastText())
        submit("wrong12", "newpass1", "newpass1")
        // A wrong old password passes the local checks and is refused by the server, so the toast
        // has to be awaited.
        waitToast("Mật khẩu cũ không đúng")
        // After that refusal the old-password field is emptied.
        assertEquals("", old.text.toString())
        submit("secret1", "newpass1", "newpass1")
        waitToast("Đổi mật khẩu thành công")
        // A login with the new password answering 200 proves the change reached the server.
        assertEquals(200, loginCode(phone, "newpass1"))
    }
}
