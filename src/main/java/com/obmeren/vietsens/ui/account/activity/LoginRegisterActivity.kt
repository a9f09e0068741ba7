/*
 * Hosts the login screen and a three-step sign-up flow as four fragments in one container,
 * switching which one is visible. Its public entry points (the login methods, registerStep2,
 * registerStep3, verificationPhone) build parameter maps, show a progress dialog and pass the maps
 * to the presenter. Replies come back through requiredRegister, registerSuccess, loginSuccess or
 * showErrorMsg, and each of these dismisses the dialog. State kept between calls (isLogin,
 * registerStep, registerType, and the phone, name, password and social token) decides where back
 * navigation goes and which presenter call verificationPhone makes. When a social login gets a
 * requiredRegister reply, the sign-up fragments are reused but the step-2 screen is skipped.
 */
package com.obmeren.vietsens.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import butterknife.OnClick

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.facebook.FacebookSdk
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.base.account.LoginRegisterContact
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.presenter.account.LoginRegisterPresenter
import com.obmeren.vietsens.ui.account.fragment.LoginFragment
import com.obmeren.vietsens.ui.account.fragment.RegisterStep1Fragment
import com.obmeren.vietsens.ui.account.fragment.RegisterStep2Fragment
import com.obmeren.vietsens.ui.account.fragment.RegisterStep3Fragment
import com.obmeren.vietsens.ui.main.MainActivity

import kotlinx.android.synthetic.main.activity_login_register.*

class LoginRegisterActivity : BaseActivity<LoginRegisterPresenter>(), LoginRegisterContact.View {

    override val layout = R.layout.activity_login_register
    override fun getPresenter(): LoginRegisterPresenter {
        return LoginRegisterPresenter()
    }

    private lateinit var loginFragment: LoginFragment
    private lateinit var registerStep1Fragment: RegisterStep1Fragment
    private lateinit var registerStep2Fragment: RegisterStep2Fragment
    private lateinit var registerStep3Fragment: RegisterStep3Fragment
    private var fragmentCurrent: SimpleFragment? = null
    private var isLogin = true
    // Tracks which sign-up fragment is showing, using the Long constants in the companion object;
    // only meaningful while isLogin is false.
    private var registerStep = REGISTER_STEP_1
    // PHONE means a plain sign-up; loginWithFacebook and loginWithGoogle switch it to their type,
    // and verificationPhone reads it to choose the presenter call.
    private var registerType = TYPE_REGISTER.PHONE
    // Set only by the social login methods, and read by verificationPhone for non-phone types, so
    // one of those methods must run first or the read throws.
    private lateinit var tokenLogin: String

    // Set by registerStep2, which must run before registerStep3 or verificationPhone reads them.
    private lateinit var phone: String
    private lateinit var fullName: String

    enum class TYPE_REGISTER {
        GOOLGE, FACEBOOK, PHONE, FORGOT_PASS
    }

    override fun initEventAndData() {
        FacebookSdk.sdkInitialize(mContext)
        loginFragment = LoginFragment.newInstance()
        registerStep1Fragment = RegisterStep1Fragment.newInstance()
        registerStep2Fragment = RegisterStep2Fragment.newInstance()
        registerStep3Fragment = RegisterStep3Fragment.newInstance()

        BarUtils.setStatusBarColor(mContext, resources.getColor(R.color.mtrl_btn_transparent_bg_color))
        fragmentCurrent = loginFragment
        // Adds all four fragments to fl_main and shows the one at index 0, the login fragment.
        loadMultipleRootFragment(R.id.fl_main, 0, loginFragment, registerStep1Fragment, registerStep2Fragment, registerStep3Fragment)
    }

    // Both tabs recolour on every tap, but the fragment changes only when the mode actually flips,
    // so tapping the active tab does not reset the sign-up progress.
    @OnClick(R.id.txtLogin, R.id.txtRegister, R.id.img_back)
    fun onClickViews(view: View) {
        when (view.id) {
            R.id.txtLogin -> {
                txtLogin.setTextColor(resources.getColor(R.color.colorWhite))
                txtRegister.setTextColor(resources.getColor(R.color.colorWhiteTrans70))
                if (!isLogin) {
                    isLogin = true
                    registerStep = REGISTER_STEP_1
                    showHideFragment(loginFragment)
                }
            }

            R.id.txtRegister -> {
                txtLogin.setTextColor(resources.getColor(R.color.colorWhiteTrans70))
                txtRegister.setTextColor(resources.getColor(R.color.colorWhite))
                if (isLogin) {
                    isLogin = false
                    registerStep = REGISTER_STEP_1
                    registerType = TYPE_REGISTER.PHONE
                    registerStep1Fragment.initEventAndData()
                    showHideFragment(registerStep1Fragment)
                }
            }

            R.id.img_back -> {
                onBackPressedSupport()
            }
        }
    }

    // Back goes one sign-up step at a time: step 3 returns to step 2 only for phone sign-up,
    // because social sign-up never showed step 2, and step 2 returns to step 1. Every other case
    // falls through to the default handling: login mode, step 1, or step 3 of a social sign-up.
    override fun onBackPressedSupport() {
        if (!isLogin) {
            // ở cuối
            if (registerStep == REGISTER_STEP_3 && registerType == TYPE_REGISTER.PHONE) {
                registerStep = REGISTER_STEP_2
                showHideFragment(registerStep2Fragment)
                return
            }
            if (registerStep == REGISTER_STEP_2) {
                registerStep = REGISTER_STEP_1
                showHideFragment(registerStep1Fragment)
                return
            }
        }
        super.onBackPressedSupport()
    }

    // For phone sign-up, registerStep becomes 2 and the step-2 fragment is shown. For Google or
    // Facebook it is overwritten to 3 at once, so no password is collected and verificationPhone
    // later sends the access token instead.
    fun registerStep2(phone: String, fullName: String) {
        this.phone = phone
        this.fullName = fullName
        registerStep = REGISTER_STEP_2
        if (registerType == TYPE_REGISTER.PHONE) {
            showHideFragment(registerStep2Fragment)
        } else {
            registerStep = REGISTER_STEP_3
            registerStep3Fragment.setPhone(phone)
            showHideFragment(registerStep3Fragment)
        }
    }

    private lateinit var password: String

    // Stores the password that verificationPhone later sends for a phone sign-up.
    fun registerStep3(password: String) {
        this.password = password
        registerStep = REGISTER_STEP_3
        registerStep3Fragment.setPhone(phone)
        showHideFragment(registerStep3Fragment)
    }

    // Each path sends the verification id, the code, and the phone and name from registerStep2.
    // Phone sign-up adds the password and calls registerWithPhone; a social sign-up adds the saved
    // token and repeats the Google or Facebook login, now with the phone and code attached.
    fun verificationPhone(verificationId: String, otp: String) {
        val params = HashMap<String, String>()
        params["verification_id"] = verificationId
        params["code"] = otp
        params["phone"] = phone
        params["full_name"] = fullName
        showProgressDialog()
        if (registerType == TYPE_REGISTER.PHONE) {
            params["password"] = password
            mPresenter?.registerWithPhone(params)
        } else {
            params["access_token"] = tokenLogin
            if (registerType == TYPE_REGISTER.GOOLGE) {
                mPresenter?.loginWithGoogle(params)
            } else {
                mPresenter?.loginWithFacebook(params)
            }
        }
    }

    // Keeps the token and the type so that, if the reply is requiredRegister, the later
    // verificationPhone can repeat this same login.
    fun loginWithFacebook(token: String) {
        this.tokenLogin = token
        registerType = TYPE_REGISTER.FACEBOOK
        val params = HashMap<String, String>()
        params["access_token"] = token
        showProgressDialog()
        mPresenter?.loginWithFacebook(params)
    }

    fun loginWithGoogle(token: String) {
        this.tokenLogin = token
        registerType = TYPE_REGISTER.GOOLGE
        val params = HashMap<String, String>()
        params["access_token"] = token
        showProgressDialog()
        mPresenter?.loginWithGoogle(params)
    }

    // Unlike the social logins, this leaves registerType and the stored fields untouched.
    fun loginWithPhone(phone: String, password: String) {
        val params = HashMap<String, String>()
        params["password"] = password
        params["phone"] = phone
        showProgressDialog()
        mPresenter?.loginWithPhone(params)
    }

    fun loginWithQG(uid: String, password: String) {
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["password"] = password
        showProgressDialog()
        mPresenter?.loginWithQG(params)
    }

    /* ======================================================== Override================================================*/
    override fun requiredRegister(profile: Profile) {
        dismissProgressDialog()
        // Switching to register starts a phone sign-up; this one goes on with the social login.
        val type = registerType
        // The click goes through onClickViews, which switches to step 1 only if the screen is
        // still in login mode, and in doing so resets registerType to PHONE.
        txtRegister.performClick()
        registerType = type
        // With a null full_name, the step-1 fragment is not prefilled and no dialog explaining the
        // phone requirement appears.
        profile.full_name?.let {
            registerStep1Fragment.setFullName(it)
            MaterialDialog(mContext).show {
                message(R.string.required_phone)
                positiveButton(R.string.close)
            }
        }
    }

    override fun registerSuccess() {
        dismissProgressDialog()
        ToastUtils.showLong(R.string.login_success)
        startMain()
    }

    override fun loginSuccess() {
        dismissProgressDialog()
        ToastUtils.showLong(R.string.login_access)
        startMain()
    }

    override fun showErrorMsg(msg: String) {
        dismissProgressDialog()
        super.showErrorMsg(msg)
    }

    fun startMain() {
        val intent = Intent(mContext, MainActivity::class.java)
        // Combined with finish, this leaves no login screen behind MainActivity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /* ============================================== Nhận callback từ activity kqdn========================= */

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded to the login fragment first so it can handle its sign-in results; a RESULT_OK
        // of the password recovery (request 200) then closes this activity.
        loginFragment.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    // Declared as Long so they compare directly with registerStep, whose type is inferred from its
    // initial value.
    private companion object {
        const val REGISTER_STEP_1 = 1L
        const val REGISTER_STEP_2 = 2L
        const val REGISTER_STEP_3 = 3L
    }
}
