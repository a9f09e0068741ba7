/*
 * Checks every login path on LoginRegisterActivity against the test backend: phone with password,
 * a QG id, Google and Facebook, plus logout from the drawer. The Google and Facebook SDK screens
 * are never run. The test takes the intent the activity starts for a result and answers it with
 * data built to look like what that SDK returns. A social account without a phone goes through the
 * register fragments, skipping step 2, and the SMS step logs it in. A second sign-in with the same
 * account then goes straight to MainActivity. DataManager's profile is read after each path to
 * confirm who is logged in.
 */
package com.obmeren.vietsens

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.ui.account.fragment.RegisterStep1Fragment
import com.obmeren.vietsens.ui.account.fragment.RegisterStep2Fragment
import com.obmeren.vietsens.ui.account.fragment.RegisterStep3Fragment
import com.obmeren.vietsens.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import io.reactivex.schedulers.Schedulers
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** Login with phone, QG code, Google and Facebook; logout from the drawer. */
class LoginTest : AccountTestBase() {

    /**
     * Fills the shared phone and password fields, then taps the given button. That button decides
     * whether the id is checked as a phone number or as a QG id.
     */
    private fun loginWith(button: Int, id: String, password: String): LoginRegisterActivity {
        val a = login()
        type(a.v(R.id.edtPhoneNumber), id)
        type(a.v(R.id.edtPassword), password)
        click(a.v(button))
        return a
    }

    /** MainActivity as [intent] starts it, with its drawer open. */
    private fun main(intent: Intent = Intent()): MainActivity {
        // The drawer is opened without animation, so the header is laid out at once for drawerName
        // to read.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        find(main.window.decorView, DrawerLayout::class.java)!!.openDrawer(GravityCompat.START, false)
        waitUntil { true }
        return main
    }

    /**
     * Builds MainActivity from the intent the login screen started and reads the user name shown
     * in the drawer header.
     */
    private fun drawerName(intent: Intent) = main(intent).v<TextView>(R.id.txtUserName).text.toString()

    /**
     * Reads the private static mHttpHelper of DataManager by reflection, then that helper's
     * mBaseApi. phoneLogin compares the two values to see that logging in replaced the API object.
     */
    private fun baseApi(): Any {
        val helper = DataManager::class.java.getDeclaredField("mHttpHelper").apply { isAccessible = true }.get(null)
        return helper.javaClass.getDeclaredField("mBaseApi").apply { isAccessible = true }.get(helper)
    }

    @Test
    fun phoneLogin() {
        val phone = newPhone()
        registerUser(phone, "secret1", "Nguyễn Văn An")
        val client = baseApi()
        val a = loginWith(R.id.btnLoginWithPhone, phone, "secret1")
        val started = waitStarted(a, MainActivity::class.java)
        assertEquals(phone, DataManager.getInstance().getProfile()!!.phone)
        // After login the API object must be a different instance from the one taken before it.
        assertNotSame(client, baseApi())
        assertEquals("Nguyễn Văn An", drawerName(started))
    }

    @Test
    fun loginFieldRules() {
        val a = login()
        val phone = a.v<EditText>(R.id.edtPhoneNumber)
        val password = a.v<EditText>(R.id.edtPassword)
        // Each case types both fields and taps the phone login button. It then compares the error
        // on the field that should fail with the expected string resource.
        fun check(p: String, pw: String, field: EditText, message: Int) {
            type(phone, p)
            type(password, pw)
            click(a.v(R.id.btnLoginWithPhone))
            assertEquals(str(message), field.error?.toString())
        }
        check("", "secret1", phone, R.string.phone_number_not_empty_gq)
        // A QG-style id is refused by the phone button's format check, even though qgLogin accepts
        // it through the QG button.
        check("QG100001", "qg123456", phone, R.string.phone_number_format_incorrect)
        check("0912345678", "", password, R.string.password_not_empty)
        check("0912345678", "12345", password, R.string.password_lest_6)
        // None of the four cases starts another screen.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val phone = newPhone()
        registerUser(phone, "secret1", "Bình")
        val a = loginWith(R.id.btnLoginWithPhone, phone, "secret2")
        // The toast text comes from the R.string resource, and after the refusal no profile is
        // stored.
        waitToast(str(R.string.phone_or_pas_incorrect))
        assertNull(DataManager.getInstance().getProfile())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun qgLogin() {
        val a = loginWith(R.id.btnLoginWithQG, "QG100001", "qg123456")
        val started = waitStarted(a, MainActivity::class.java)
        val profile = DataManager.getInstance().getProfile()!!
        // A QG login stores a profile with a token. The drawer then shows that profile's
        // full_name.
        assertFalse(profile.token.isNullOrEmpty())
        assertEquals(profile.full_name, drawerName(started))
    }

    /** Taps a sign-in button and answers the SDK screen it starts as the SDK would. */
    private fun signIn(a: LoginRegisterActivity, button: Int, result: (Intent) -> Intent) {
        // The button starts the SDK's screen for a result. The test pulls that request and returns
        // RESULT_OK with the extras result builds from the request's intent.
        click(a.v(button))
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result(request.intent))
        // The login screen stays open either to register the new account or to start MainActivity.
        assertFalse(a.isFinishing)
        waitUntil { true }
    }

    /** An account without a phone: step 1 has the name, step 2 is skipped, the SMS step logs in. */
    private fun registerSocial(a: LoginRegisterActivity, name: String, phone: String, typeName: Boolean = false) {
        // Step 1 of registration must be showing before its fields are filled.
        waitUntil { !a.supportFragmentManager.findFragmentByTag(RegisterStep1Fragment::class.java.name)!!.isHidden }
        if (typeName) type(a.fv(RegisterStep1Fragment::class.java, R.id.edt_full_name), name)
        // For Google, the name is already filled from the account. For Facebook, typeName makes
        // the test type it first.
        assertEquals(name, a.fv<EditText>(RegisterStep1Fragment::class.java, R.id.edt_full_name).text.toString())
        type(a.fv(RegisterStep1Fragment::class.java, R.id.edt_phone_number), phone)
        click(a.fv(RegisterStep1Fragment::class.java, R.id.btn_next))
        // With no phone on the account, Next goes straight to step 3, the SMS step, and leaves
        // step 2 hidden.
        assertFalse(a.supportFragmentManager.findFragmentByTag(RegisterStep3Fragment::class.java.name)!!.isHidden)
        // The code entered on the SMS step ends in MainActivity with the typed phone stored on the
        // profile.
        type(a.fv(RegisterStep3Fragment::class.java, R.id.edt_otp), "135790")
        click(a.fv(RegisterStep3Fragment::class.java, R.id.bt_continu))
        waitStarted(a, MainActivity::class.java)
        assertEquals(phone, DataManager.getInstance().getProfile()!!.phone)
    }

    private fun google(sub: String, name: String): Intent {
        // The id token is three dot-separated parts. The middle part is the claims JSON in
        // unpadded URL-safe Base64, so sub and name can be read from it.
        val claims = """{"sub":"$sub","name":"$name","email":"$sub@mail.example"}"""
        val idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".sig"
        // zaa builds a GoogleSignInAccount from JSON. The expiration is the current time in
        // seconds plus 3600, one hour ahead.
        val account = GoogleSignInAccount.zaa("""{"id":"$sub","tokenId":"$idToken","displayName":"$name",
            "expirationTime":"${System.currentTimeMillis() / 1000 + 3600}","grantedScopes":["email"],"obfuscatedIdentifier":"$sub"}""")
        // The account and a success status go into the extras the sign-in result is read from.
        return Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
    }

    @Test
    fun googleLogin() {
        // Prefixing a fresh phone number gives a sub that no earlier test has linked.
        val sub = "g" + newPhone()
        val phone = newPhone()
        val a = login()
        signIn(a, R.id.btnSignGoogle) { google(sub, "Trần Thị Bình") }
        registerSocial(a, "Trần Thị Bình", phone)
        // now linked: the next sign-in logs straight in
        DataManager.getInstance().setProfile(null)
        val b = login()
        signIn(b, R.id.btnSignGoogle) { google(sub, "Trần Thị Bình") }
        waitStarted(b, MainActivity::class.java)
        // The second sign-in with the same sub logs in as the phone registered the first time.
        assertEquals(phone, DataManager.getInstance().getProfile()!!.phone)
    }

    @Test
    fun phoneSignUpAfterASocialAttemptAsksForAPassword() {
        val a = login()
        signIn(a, R.id.btnSignGoogle) { google("g" + newPhone(), "Trần Thị Bình") }
        waitUntil { !a.supportFragmentManager.findFragmentByTag(RegisterStep1Fragment::class.java.name)!!.isHidden }
        // Moving to the login tab and back to register leaves the social sign-in behind.
        // Registering with a phone must then show step 2, the password step, instead of skipping
        // it.
        click(a.v(R.id.txtLogin))
        click(a.v(R.id.txtRegister))
        type(a.fv(RegisterStep1Fragment::class.java, R.id.edt_full_name), "Trần Thị Bình")
        type(a.fv(RegisterStep1Fragment::class.java, R.id.edt_phone_number), newPhone())
        click(a.fv(RegisterStep1Fragment::class.java, R.id.btn_next))
        assertFalse(a.supportFragmentManager.findFragmentByTag(RegisterStep2Fragment::class.java.name)!!.isHidden)
    }

    @Test
    fun cancelledGoogleSignInStaysOnLogin() {
        val a = login()
        click(a.v(R.id.btnSignGoogle))
        val request = shadowOf(a).nextStartedActivityForResult
        // Cancelling returns a status with SIGN_IN_CANCELLED.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        waitUntil { true }
        assertFalse(a.isFinishing)
        // only the SDK's screen was ever started
        assertEquals(request.intent.component, shadowOf(a).nextStartedActivity.component)
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(DataManager.getInstance().getProfile())
    }

    /** The result FacebookActivity gives the CallbackManager: a token for the request it was started with. */
    private fun facebook(request: Intent, user: String): Intent {
        // Takes the login request parcel out of the bundle the Facebook screen was started with,
        // so that the result answers that same request.
        val loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // The token string is "fb-" plus the user id, which stays the same across both sign-ins
        // with that user.
        val token = AccessToken("fb-$user", FacebookSdk.getApplicationId(), user, listOf("email"), null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // createTokenResult is not public, so it is reached by reflection on LoginClient$Result
        // with the request's runtime class.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", loginRequest.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, loginRequest, token) as Parcelable
        return Intent().putExtra("com.facebook.LoginFragment:Result", result)
    }

    @Test
    fun facebookLogin() {
        // Turns off the SDK's automatic app-event logging before any Facebook call.
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        val user = "f" + newPhone()
        val phone = newPhone()
        val a = login()
        signIn(a, R.id.btnSignFacebook) { facebook(it, user) }
        // Facebook gives no name here: the user types it
        registerSocial(a, "Đỗ Hải", phone, typeName = true)
        DataManager.getInstance().setProfile(null)
        val b = login()
        signIn(b, R.id.btnSignFacebook) { facebook(it, user) }
        waitStarted(b, MainActivity::class.java)
        // The name typed during registration is what the second, direct Facebook sign-in returns.
        assertEquals("Đỗ Hải", DataManager.getInstance().getProfile()!!.full_name)
    }

    @Test
    fun logoutFromDrawer() {
        // The user is logged in by setting the profile directly, and one cart row is inserted on
        // the io scheduler and waited for.
        DataManager.getInstance().setProfile(registerUser(newPhone(), "secret1", "Vũ Lan"))
        DataManager.getInstance().insert(CartProduct("p001", "Trà", "Hà Nội", "v-hanoi", 100000, 2,
            System.currentTimeMillis(), null, null, null, 200)).subscribeOn(Schedulers.io()).blockingFirst()
        val main = main()
        openDrawerItem(main, R.string.logout)
        waitUntil { true }
        // Logging out from the drawer opens the login screen and clears the profile.
        waitStarted(main, LoginRegisterActivity::class.java)
        assertNull(DataManager.getInstance().getProfile())
        // The cart is polled because emptying it is expected to finish after the login screen
        // starts.
        waitUntil { DataManager.getInstance().getCount().subscribeOn(Schedulers.io()).blockingFirst() == 0 }
    }
}
