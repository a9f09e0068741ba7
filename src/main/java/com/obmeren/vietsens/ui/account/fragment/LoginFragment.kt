/*
 * Signs a user in by phone, by the QG path, by Google or by Facebook, and hands each credential or
 * token to LoginRegisterActivity, which makes the actual login calls. Phone and QG taps first go
 * through isValid, which fills the phone and password fields that those calls read. Google and
 * Facebook sign-ins run as external activities whose results return through onActivityResult. That
 * method feeds the Facebook CallbackManager and, for RC_LOGIN_GOOGLE, the Google task handler.
 * initEventAndData creates the Google client and the CallbackManager, so it must run before either
 * sign-in path is used.
 */
package com.obmeren.vietsens.ui.account.fragment

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import butterknife.OnClick

import com.blankj.utilcode.util.StringUtils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.rengwuxian.materialedittext.MaterialEditText
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.ui.account.activity.ForgotPasswordCheckPhoneActivity
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity

class LoginFragment : SimpleFragment() {

    /**
     * Reassigned at the start of every isValid call, so it holds the field text as of the last
     * validation.
     */
    private lateinit var phone: String

    private lateinit var password: String

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }


    @OnClick(R.id.imgClearPassword, R.id.imgClearPhoneNumber, R.id.btnSignGoogle, R.id.btnSignFacebook, R.id.btnLoginWithPhone, R.id.tv_forgot_password, R.id.btnLoginWithQG)
    fun onClickViews(v: View) {
        when (v.id) {
            R.id.imgClearPassword -> requireView().findViewById<MaterialEditText>(R.id.edtPassword).setText("")
            R.id.imgClearPhoneNumber -> requireView().findViewById<MaterialEditText>(R.id.edtPhoneNumber).setText("")
            R.id.btnSignGoogle -> loginGoogle()
            R.id.btnSignFacebook -> {
                requireView().findViewById<LoginButton>(R.id.btnLoginFacebook).performClick()
            }
            R.id.tv_forgot_password -> {
                // Launched from the host activity with request code 200, so its result reaches the
                // activity's onActivityResult, not this fragment's.
                mActivity.startActivityForResult(Intent(mActivity, ForgotPasswordCheckPhoneActivity::class.java), 200)
            }
            R.id.btnLoginWithPhone -> {

                // Passing true also enforces the 10-character minimum phone length; the QG branch
                // passes false and skips only that rule.
                if (isValid(true)) {
                    (mActivity as LoginRegisterActivity).loginWithPhone(phone, password)
                }
            }

            R.id.btnLoginWithQG -> {
                if (isValid(false)) {
                    (mActivity as LoginRegisterActivity).loginWithQG(phone, password)
                }
            }
        }
    }

    /**
     * Returns false at the first failed rule, after putting an error on that field and focusing
     * it. The rules run in this order: empty phone, short phone (phone logins only), empty
     * password, then password shorter than 6. Example: phone "12345" passes with isPhone false but
     * fails with true, since 5 < 10.
     */
    fun isValid(isPhone: Boolean): Boolean {
        phone = requireView().findViewById<MaterialEditText>(R.id.edtPhoneNumber).text.toString()
        password = requireView().findViewById<MaterialEditText>(R.id.edtPassword).text.toString()
        if (StringUtils.isEmpty(phone)) {
            requireView().findViewById<MaterialEditText>(R.id.edtPhoneNumber).error = getString(R.string.phone_number_not_empty_gq)
            requireView().findViewById<MaterialEditText>(R.id.edtPhoneNumber).requestFocus()
            return false
        }
        if (phone.length < 10 && isPhone) {
            requireView().findViewById<MaterialEditText>(R.id.edtPhoneNumber).error = getString(R.string.phone_number_format_incorrect)
            requireView().findViewById<MaterialEditText>(R.id.edtPhoneNumber).requestFocus()
            return false
        }
        if (StringUtils.isEmpty(requireView().findViewById<MaterialEditText>(R.id.edtPassword).text.toString())) {
            requireView().findViewById<MaterialEditText>(R.id.edtPassword).error = getString(R.string.password_not_empty)
            requireView().findViewById<MaterialEditText>(R.id.edtPassword).requestFocus()
            return false
        }
        if (requireView().findViewById<MaterialEditText>(R.id.edtPassword).text.toString().length < 6) {
            requireView().findViewById<MaterialEditText>(R.id.edtPassword).error = getString(R.string.password_lest_6)
            requireView().findViewById<MaterialEditText>(R.id.edtPassword).requestFocus()
            return false
        }
        return true
    }

    private lateinit var callbackManager: CallbackManager

    private lateinit var auth: FirebaseAuth

    /**
     * Only a successful login with a non-null token reaches the activity; a cancel does nothing
     * and an error is only printed.
     */
    private val facebookCallbackLogin = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            result.accessToken.token?.let { (mActivity as LoginRegisterActivity).loginWithFacebook(it) }
        }

        override fun onCancel() {
        }

        override fun onError(error: FacebookException) {
            error.printStackTrace()
        }
    }

    override fun initEventAndData() {

        // Asks for an ID token so the Google account carries an idToken for handleSignInResult to
        // forward; without it that token is null and no login call is made.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        googleSignInClient = GoogleSignIn.getClient(mActivity, gso)

        auth = FirebaseAuth.getInstance()

        initFacebookLogin()

        // Shows the clear icon only while the field holds text and hides it with GONE when the
        // field is empty; the password watcher below does the same.
        requireView().findViewById<MaterialEditText>(R.id.edtPhoneNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty())
                    requireView().findViewById<ImageView>(R.id.imgClearPhoneNumber).visibility = View.GONE
                else requireView().findViewById<ImageView>(R.id.imgClearPhoneNumber).visibility = View.VISIBLE
            }

        })

        requireView().findViewById<MaterialEditText>(R.id.edtPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty())
                    requireView().findViewById<ImageView>(R.id.imgClearPassword).visibility = View.GONE
                else requireView().findViewById<ImageView>(R.id.imgClearPassword).visibility = View.VISIBLE
            }

        })
    }

    private fun initFacebookLogin() {
        // Clears any earlier Facebook session first, so the button starts a new login rather than
        // acting on an existing one.
        LoginManager.getInstance().logOut()
        callbackManager = CallbackManager.Factory.create()
        requireView().findViewById<LoginButton>(R.id.btnLoginFacebook).setReadPermissions(arrayListOf("email"))
        requireView().findViewById<LoginButton>(R.id.btnLoginFacebook).registerCallback(callbackManager, facebookCallbackLogin)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to callbackManager, which passes Facebook results to
        // facebookCallbackLogin; only RC_LOGIN_GOOGLE is then treated as a Google result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_LOGIN_GOOGLE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private lateinit var googleSignInClient: GoogleSignInClient

    private fun loginGoogle() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_LOGIN_GOOGLE)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and the catch
            // only prints it.
            val account = completedTask.getResult(ApiException::class.java)!!

            account.idToken?.let { (mActivity as LoginRegisterActivity).loginWithGoogle(it) }
        } catch (e: ApiException) {
            e.printStackTrace()
        }
    }


    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }

        /**
         * Shared by loginGoogle and onActivityResult to recognise the Google sign-in result.
         */
        const val RC_LOGIN_GOOGLE = 1111
    }
}
