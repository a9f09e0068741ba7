/*
 * Walks password recovery through three activities, each started for a result by the one before
 * it, from the login screen to check phone, verify the SMS code and set the new password. The test
 * builds each next activity from the intent the previous one started. It then hands result codes
 * back up the chain by hand, so that every screen finishes. The other tests open single screens
 * with crafted extras to check the phone, code and password rules, which are enforced either
 * locally as field errors or by the server as toasts. The resend test moves the main looper's
 * clock to check when the resend link shows.
 */
package com.obmeren.vietsens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obmeren.vietsens.model.bean.ForgotPassword
import com.obmeren.vietsens.ui.account.activity.ForgotPasswordChangePasswordActivity
import com.obmeren.vietsens.ui.account.activity.ForgotPasswordCheckPhoneActivity
import com.obmeren.vietsens.ui.account.activity.ForgotPasswordVerifyPhoneActivity
import com.obmeren.vietsens.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import java.time.Duration

/** Password recovery: check the phone, verify the SMS code, set a new password. */
class ForgotPasswordTest : AccountTestBase() {

    /**
     * The activity is fully set up, and waitUntil runs once with a true condition before it is
     * returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { waitUntil { true } }

    private fun waitForResult(a: Activity): IntentForResult {
        var started: IntentForResult? = null
        // nextStartedActivityForResult removes the entry it returns. The also block therefore
        // keeps the one found while polling, since a second read would get null.
        waitUntil { shadowOf(a).nextStartedActivityForResult?.also { started = it } != null }
        return started!!
    }

    private fun checkPhone(a: Activity, phone: String) {
        // v is an extension that looks up a view by id. type and click are helpers from the test
        // base.
        type(a.v(R.id.edt_phone_number), phone)
        click(a.v(R.id.btnNext))
    }

    private fun setPassword(a: Activity, password: String, confirm: String) {
        type(a.v(R.id.edt_password), password)
        type(a.v(R.id.edt_confirm_password), confirm)
        click(a.v(R.id.btnNext))
    }

    @Test
    fun recoverPassword() {
        val phone = newPhone()
        registerUser(phone, "secret1", "Hoàng Yến")
        val login = login()
        click(login.v(R.id.tv_forgot_password))
        val toCheck = shadowOf(login).nextStartedActivityForResult
        val check = open(ForgotPasswordCheckPhoneActivity::class.java, toCheck.intent)
        checkPhone(check, phone)
        val toVerify = waitForResult(check)
        val verify = open(ForgotPasswordVerifyPhoneActivity::class.java, toVerify.intent)
        // This code moves on to the change-password screen, as the next wait shows.
        // wrongSmsCodeRefused shows that other codes are refused.
        type(verify.v(R.id.edt_otp), "246810")
        click(verify.v(R.id.btnNext))
        val toChange = waitForResult(verify)
        val change = open(ForgotPasswordChangePasswordActivity::class.java, toChange.intent)
        setPassword(change, "newpass1", "newpass1")
        // Setting a valid matching password finishes the change screen. Its result code is then
        // passed up the chain below.
        waitUntil { change.isFinishing }

        // each screen closes on the OK result of the one after it, down to the login screen
        shadowOf(verify).receiveResult(toChange.intent, shadowOf(change).resultCode, null)
        assertTrue(verify.isFinishing)
        // The check screen receives whatever code the verify screen finished with, and the same
        // happens for the login screen next, so each close depends on the one after it.
        shadowOf(check).receiveResult(toVerify.intent, shadowOf(verify).resultCode, null)
        assertTrue(check.isFinishing)
        shadowOf(login).receiveResult(toCheck.intent, shadowOf(check).resultCode, null)
        assertTrue(login.isFinishing)

        // A fresh login screen accepts the new password and reaches MainActivity, which proves the
        // server stored it.
        val again = login()
        type(again.v(R.id.edtPhoneNumber), phone)
        type(again.v(R.id.edtPassword), "newpass1")
        click(again.v(R.id.btnLoginWithPhone))
        waitStarted(again, MainActivity::class.java)
    }

    @Test
    fun cancelledRecoveryKeepsLogin() {
        val login = login()
        click(login.v(R.id.tv_forgot_password))
        val toCheck = shadowOf(login).nextStartedActivityForResult
        // The login screen starts recovery with request code 200.
        assertEquals(200, toCheck.requestCode)
        // A cancelled result must not close the login screen.
        shadowOf(login).receiveResult(toCheck.intent, Activity.RESULT_CANCELED, null)
        assertFalse(login.isFinishing)
    }

    @Test
    fun unknownOrMalformedPhoneRefused() {
        val check = open(ForgotPasswordCheckPhoneActivity::class.java, Intent())
        // A nine-digit number fails the local format check. A newPhone number passes it, but the
        // server does not know it, so each case gets its own toast.
        checkPhone(check, "091234567")
        waitToast("Số điện thoại không hợp lệ")
        checkPhone(check, newPhone())
        waitToast("Số điện thoại chưa được đăng ký")
        // Neither failure starts the verify screen.
        assertNull(shadowOf(check).nextStartedActivity)
    }

    @Test
    fun wrongSmsCodeRefused() {
        val phone = newPhone()
        registerUser(phone, "secret1", "Hoàng Yến")
        val verify = open(ForgotPasswordVerifyPhoneActivity::class.java, Intent().putExtra("phone", phone))
        val otp = verify.v<EditText>(R.id.edt_otp)
        // Five characters fail locally, with the field error and no request. Six characters pass
        // the local check, and the server then answers with "Mã OTP sai".
        type(otp, "24681")
        click(verify.v(R.id.btnNext))
        assertEquals(str(R.string.error_warning_otp), otp.error?.toString())
        type(otp, "24681x")
        click(verify.v(R.id.btnNext))
        waitToast("Mã OTP sai")
        assertNull(shadowOf(verify).nextStartedActivity)
    }

    @Test
    fun resendHidesItsLinkUntilTheNewCountdownEnds() {
        val verify = open(ForgotPasswordVerifyPhoneActivity::class.java, Intent().putExtra("phone", newPhone()))
        val resend = verify.v<TextView>(R.id.tv_resend)
        // Advances the main looper by 46 seconds, past the first countdown, so that the resend
        // link shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        assertEquals(View.VISIBLE, resend.visibility)
        click(resend)
        // Tapping resend hides the link at once. It shows again only after another 46 seconds of
        // looper time.
        assertEquals(View.GONE, resend.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        assertEquals(View.VISIBLE, resend.visibility)
    }

    @Test
    fun newPasswordRules() {
        val change = open(ForgotPasswordChangePasswordActivity::class.java,
            Intent().putExtra("forget_pass", ForgotPassword("t", "secret1")))
        val password = change.v<EditText>(R.id.edt_password)
        // The rules are checked in turn: empty, then under six characters, then a mismatch. Only
        // the mismatch puts its error on the confirm field, and none of them finishes the screen.
        setPassword(change, "", "")
        assertEquals(str(R.string.password_not_empty), password.error?.toString())
        setPassword(change, "12345", "12345")
        assertEquals(str(R.string.password_lest_6), password.error?.toString())
        setPassword(change, "newpass1", "newpass2")
        assertEquals(str(R.string.password_comfirm_not_equal), change.v<EditText>(R.id.edt_confirm_password).error?.toString())
        assertFalse(change.isFinishing)
    }
}
