/*
 * Middle step of a password reset: it sends an SMS code through Firebase phone auth, shows a
 * 45-second countdown before the resend link, and sends the typed code with the verification id to
 * the presenter. The last number and request time are kept in SPUtils. Reopening the screen for
 * the same number within 45 seconds resumes the countdown and sends no new SMS. onCodeSent stores
 * the verification id and resend token, and Next does nothing until the id exists. The presenter's
 * next opens the change-password screen with the returned ForgotPassword (code 111), and RESULT_OK
 * from it is passed up.
 */
package com.obmeren.vietsens.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import butterknife.OnClick
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.account.ForgotPasswordContact
import com.obmeren.vietsens.model.bean.ForgotPassword
import com.obmeren.vietsens.presenter.account.ForgotPasswordPresenter
import com.obmeren.vietsens.utils.Utl
import kotlinx.android.synthetic.main.activity_forgot_password_verify_phone.*
import java.util.Locale
import java.util.concurrent.TimeUnit

class ForgotPasswordVerifyPhoneActivity : BaseActivity<ForgotPasswordPresenter>(), ForgotPasswordContact.View {
    override fun getPresenter(): ForgotPasswordPresenter {
        return ForgotPasswordPresenter()
    }

    override val layout: Int
        get() = R.layout.activity_forgot_password_verify_phone

    private lateinit var phone: String
    private lateinit var otp: String
    private lateinit var auth: FirebaseAuth
    /**
     * Set only in onCodeSent, and while it is null the Next button sends nothing.
     */
    private var storedVerificationId: String? = null
    /**
     * Also set only in onCodeSent, so resendVerificationCode checks isInitialized before using it.
     */
    private lateinit var resendToken: PhoneAuthProvider.ForceResendingToken
    private val TAG = ForgotPasswordVerifyPhoneActivity::class.java.name
    private var timeDownTimer: CountDownTimer? = null
    /**
     * 45 000 ms, used as the Firebase timeout, as the countdown length and as the window for
     * reusing the last request.
     */
    private val TIMEOUT_MILLIS: Long = 45 * 1000
    /**
     * These SPUtils keys persist after the screen closes, which lets a reopened screen know when a
     * code was last requested.
     */
    private val SP_LAST_PHONE = "sp_last_phone"
    private val SP_LAST_TIME = "sp_last_time"

    override fun initEventAndData() {
        auth = FirebaseAuth.getInstance()
        auth.setLanguageCode("vi")
        edt_otp.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p: Editable?) {

            }

            override fun onTextChanged(p: CharSequence?, start: Int, before: Int, count: Int) {
                if (p == null || p.isEmpty()) {
                    ic_clear_otp.visibility = View.GONE
                } else {
                    ic_clear_otp.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(p: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        // The number is the one entered on the check-phone screen.
        val p = intent.getStringExtra("phone")
        setPhone(p)
        imgBack.setOnClickListener {
            finish()
        }
    }


    private var mCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // This only logs, so the user must still type the code and press Next.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                Log.d(TAG, "onVerificationCompleted:$credential")
            }

            // The error is shown as a toast, and the countdown keeps running until the resend link
            // appears.
            override fun onVerificationFailed(e: FirebaseException) {
                Log.w(TAG, "onVerificationFailed", e)
                ToastUtils.showShort(Utl.getMessageError(e))
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                super.onCodeSent(verificationId, token)
                resendToken = token
                storedVerificationId = verificationId
                Log.d(TAG, "onCodeSent: $verificationId")
            }
        }

    /**
     * Any earlier timer is cancelled first so that only one timer updates the labels. A tick with
     * 30 500 ms left shows 00:30.
     */
    private fun startDowncount(time: Long) {
        timeDownTimer?.cancel()
        timeDownTimer = object : CountDownTimer(
            time, 1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                tv_time_down.visibility = View.VISIBLE
                tv_time_down.text = String.format(
                    Locale.US, "Yêu cầu mã mới trong 00:%02d",
                    millisUntilFinished / 1000
                )
            }

            override fun onFinish() {
                // The resend link appears only when a countdown ends.
                tv_resend.visibility = View.VISIBLE
                tv_time_down.visibility = View.GONE
            }
        }
        timeDownTimer?.start()
    }

    fun setPhone(phone: String) {
        this.phone = phone
        tv_resend.visibility = View.GONE
        tv_resend.text = Html.fromHtml(getString(R.string.resend_otp))
        tv_intro.text = String.format(Locale.US, getString(R.string.forgot_otp_message), phone)
        // If the last request for this number was at T and it is now T+20 000, the countdown
        // resumes with 25 000 ms. No SMS is sent in this branch, so the id stays null until a
        // resend.
        if (SPUtils.getInstance().getString(SP_LAST_PHONE, "") == phone && SPUtils.getInstance()
                .getLong(SP_LAST_TIME) >= System.currentTimeMillis() - TIMEOUT_MILLIS
        ) {
            // Count down only the time left since the last request for this number
            startDowncount(TIMEOUT_MILLIS - (System.currentTimeMillis() - SPUtils.getInstance().getLong(SP_LAST_TIME)))
        } else {
            // The time is stored before sending, so a failed send still counts toward the
            // 45-second window.
            SPUtils.getInstance().put(SP_LAST_PHONE, phone)
            SPUtils.getInstance().put(SP_LAST_TIME, System.currentTimeMillis())
            startPhoneNumberVerification()
            startDowncount(TIMEOUT_MILLIS)
        }
    }

    /**
     * The timer runs on while the screen is away, so the countdown label and the resend link are
     * right when it returns; it is cancelled with the screen.
     */
    override fun onDestroy() {
        timeDownTimer?.cancel()
        super.onDestroy()
    }

    @OnClick(R.id.ic_clear_otp, R.id.btnNext, R.id.tv_resend)
    fun onClickViews(v: View) {
        when (v.id) {
            R.id.ic_clear_otp -> {
                edt_otp.setText("")
            }
            R.id.btnNext -> {
                // If the code is too short or no code has been sent yet, nothing is sent.
                if (isValid() && storedVerificationId != null) {
                    val data = HashMap<String, String>()
                    data["verification_id"] = storedVerificationId ?: ""
                    data["otp"] = otp
                    data["phone"] = phone

                    mPresenter?.forgotPassword(data, false)
                }
            }
            R.id.tv_resend -> {
                resendVerificationCode()
            }
        }
    }

    /**
     * A leading 0 becomes the +84 prefix, so 0912345678 is sent as +84912345678.
     */
    private fun startPhoneNumberVerification() {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phone.replaceFirst("0", "+84"), // Phone number to verify
            TIMEOUT_MILLIS,                 // Timeout duration
            TimeUnit.MILLISECONDS,   // Unit of timeout
            mContext,               // Activity (for callback binding)
            mCallbacks
        )        // OnVerificationStateChangedCallbacks
    }

    private fun resendVerificationCode() {
        // The countdown restarts before sending, whichever branch runs, and the resend link stays
        // hidden until it ends.
        tv_resend.visibility = View.GONE
        startDowncount(TIMEOUT_MILLIS)
        // No code was sent from this screen yet, so there is no token to resend with
        if (!::resendToken.isInitialized) {
            startPhoneNumberVerification()
            return
        }
        // The token tells Firebase this is a resend to the same number; onCodeSent then replaces
        // the stored id and token.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phone.replaceFirst("0", "+84"), // Phone number to verify
            TIMEOUT_MILLIS,                 // Timeout duration
            TimeUnit.MILLISECONDS,   // Unit of timeout
            mContext,               // Activity (for callback binding)
            mCallbacks,        // OnVerificationStateChangedCallbacks
            resendToken
        )
    }

    /**
     * RESULT_OK from the change-password screen is passed up to the check-phone screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Only the length is checked, so 6 or more characters of any kind pass. The text is stored in
     * otp for the Next handler.
     */
    private fun isValid(): Boolean {
        otp = edt_otp.text.toString()
        if (otp.length < 6) {
            edt_otp.error = getString(R.string.error_warning_otp)
            edt_otp.requestFocus()
            return false
        }
        return true
    }

    override fun next(forgotPassword: ForgotPassword?) {
        val intent = Intent(this, ForgotPasswordChangePasswordActivity::class.java)
        intent.putExtra("forget_pass", forgotPassword)
        startActivityForResult(intent, 111)
    }


}
