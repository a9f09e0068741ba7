/*
 * Checks registration in LoginRegisterActivity, where each of the three steps is a fragment found
 * by its class name as tag. The step helpers type into one fragment's fields and press its button.
 * register chains all three, moving the user from login to step 1 through the register link. The
 * tests cover a full sign-up and a phone that is already taken. They also check a failed SMS send
 * with a resend countdown that keeps running while the screen is away, and each step's input
 * errors with back navigation.
 */
package com.obmeren.vietsens

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.ui.account.fragment.RegisterStep1Fragment
import com.obmeren.vietsens.ui.account.fragment.RegisterStep2Fragment
import com.obmeren.vietsens.ui.account.fragment.RegisterStep3Fragment
import com.obmeren.vietsens.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Registration in three steps: phone and name, password and confirmation, SMS code. */
class RegisterTest : AccountTestBase() {

    /**
     * These classes double as fragment tags, since each step fragment is added under its class
     * name.
     */
    private val s1 = RegisterStep1Fragment::class.java
    private val s2 = RegisterStep2Fragment::class.java
    private val s3 = RegisterStep3Fragment::class.java

    /**
     * A step counts as shown when its fragment is not hidden; the !! fails if that fragment was
     * never added.
     */
    private fun shown(a: LoginRegisterActivity, step: Class<*>) =
        !a.supportFragmentManager.findFragmentByTag(step.name)!!.isHidden

    private fun step1(a: LoginRegisterActivity, phone: String, name: String) {
        type(a.fv(s1, R.id.edt_phone_number), phone)
        type(a.fv(s1, R.id.edt_full_name), name)
        click(a.fv(s1, R.id.btn_next))
    }

    private fun step2(a: LoginRegisterActivity, password: String, confirm: String) {
        type(a.fv(s2, R.id.edt_password), password)
        type(a.fv(s2, R.id.edt_confirm_password), confirm)
        click(a.fv(s2, R.id.bt_continu))
    }

    private fun step3(a: LoginRegisterActivity, code: String) {
        type(a.fv(s3, R.id.edt_otp), code)
        click(a.fv(s3, R.id.bt_continu))
    }

    /**
     * Starts from the login screen, opens registration, fills all three steps, and checks on the
     * way that step 3's intro names the phone the code went to.
     */
    private fun register(phone: String, name: String): LoginRegisterActivity {
        val a = login()
        click(a.v(R.id.txtRegister))
        step1(a, phone, name)
        step2(a, "secret1", "secret1")
        assertTrue(a.fv<TextView>(s3, R.id.tv_intro).text.contains(phone))
        // The code is sent without waiting for an SMS answer; the tests then wait for its outcome.
        step3(a, "654321")
        return a
    }

    @Test
    fun registerWithPhone() {
        val phone = newPhone()
        val a = register(phone, "Lê Văn Cường")
        waitStarted(a, MainActivity::class.java)
        assertEquals("Lê Văn Cường", DataManager.getInstance().getProfile()!!.full_name)
        // Logging in with the new phone and "secret1" answering 200 proves the account exists on
        // the server.
        assertEquals(200, loginCode(phone, "secret1"))
    }

    @Test
    fun registeredPhoneRefused() {
        val phone = newPhone()
        // The phone is registered first, so the second sign-up with it is refused and no profile
        // is stored.
        registerUser(phone, "secret1", "Lê Văn Cường")
        register(phone, "Người Khác")
        waitToast(str(R.string.phone_exits))
        assertNull(DataManager.getInstance().getProfile())
    }

    @Test
    fun failedSmsSendIsToldAndTheCountdownOutlivesLeavingTheScreen() {
        val controller = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup()
        val a = controller.get()
        click(a.v(R.id.txtRegister))
        // The phone is typed with spaces; this test expects the SMS send that follows step 2 to
        // fail with a toast.
        step1(a, "091 234 5678", "An")
        step2(a, "secret1", "secret1")
        waitUntil { toastText() != null }
        // Entering a code after the failed send must not start MainActivity.
        step3(a, "123456")
        assertNull(shadowOf(a).nextStartedActivity)

        // Stopping and restarting the activity models leaving the screen and coming back while the
        // countdown runs.
        controller.pause().stop()
        controller.restart().resume()
        // Moving the main looper ahead by 46 seconds must end the countdown, which makes the
        // resend link visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        val resend = a.fv<TextView>(s3, R.id.tv_resend)
        assertEquals(View.VISIBLE, resend.visibility)
        click(resend)
        // Tapping resend hides the link again.
        assertEquals(View.GONE, resend.visibility)
    }

    @Test
    fun stepRulesAndBack() {
        val a = login()
        click(a.v(R.id.txtRegister))
        val phone = a.fv<EditText>(s1, R.id.edt_phone_number)
        step1(a, "", "An")
        assertEquals(str(R.string.phone_number_not_empty), phone.error?.toString())
        // Nine digits fail the format check, while an empty phone fails the not-empty check first.
        step1(a, "091234567", "An")
        assertEquals(str(R.string.phone_number_format_incorrect), phone.error?.toString())
        step1(a, newPhone(), "")
        assertEquals(str(R.string.full_name_not_empty), a.fv<EditText>(s1, R.id.edt_full_name).error?.toString())
        assertTrue(shown(a, s1))
        step1(a, newPhone(), "An")
        assertTrue(shown(a, s2))

        val password = a.fv<EditText>(s2, R.id.edt_password)
        step2(a, "", "")
        assertEquals(str(R.string.password_not_empty), password.error?.toString())
        // Five characters fail the at-least-six rule; a mismatch is flagged on the confirm field
        // instead.
        step2(a, "12345", "12345")
        assertEquals(str(R.string.password_lest_6), password.error?.toString())
        step2(a, "secret1", "secret2")
        assertEquals(str(R.string.password_comfirm_not_equal), a.fv<EditText>(s2, R.id.edt_confirm_password).error?.toString())
        assertTrue(shown(a, s2))
        step2(a, "secret1", "secret1")
        assertTrue(shown(a, s3))

        // A five-digit code is refused, so the screen stays on step 3.
        step3(a, "12345")
        assertEquals(str(R.string.error_warning_otp), a.fv<EditText>(s3, R.id.edt_otp).error?.toString())
        assertTrue(shown(a, s3))

        // back walks the steps, then leaves the screen
        a.onBackPressed()
        assertTrue(shown(a, s2))
        a.onBackPressed()
        assertTrue(shown(a, s1))
        a.onBackPressed()
        // Back from step 1 finishes the activity instead of showing another step.
        assertTrue(a.isFinishing)
    }
}
