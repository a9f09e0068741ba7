/*
 * Drives phone OTP verification in the third registration step through Firebase phone auth.
 * setPhone shows the number, then either resumes a countdown recorded in SPUtils or sends a code
 * and starts a 45-second countdown. The callbacks object stores the verification id and resend
 * token from onCodeSent. The continue click passes that id with the typed code to the activity's
 * verificationPhone, and the resend link reuses the token. setPhone, resend and onDestroyView all
 * share the one countdown timer.
 */
package com.obmeren.vietsens.ui.account.fragment

import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.rengwuxian.materialedittext.MaterialEditText
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.utils.Utl

import java.util.Locale
import java.util.concurrent.TimeUnit

class RegisterStep3Fragment : SimpleFragment() {

    companion object {
        fun newInstance(): RegisterStep3Fragment {
            return RegisterStep3Fragment()
        }
    }
    private val TAG = RegisterStep3Fragment::class.java.simpleName
    private val layoutId: Int = R.layout.fragment_register_step_3
    private lateinit var phone: String
    /**
     * There is at most one live timer, because startDowncount cancels the previous one before
     * creating a new one, and onDestroyView cancels whatever remains.
     */
    private var timeDownTimer: CountDownTimer? = null
    private lateinit var auth : FirebaseAuth

    /**
     * Null until onCodeSent runs. The continue click depends on it being set.
     */
    private var storedVerificationId: String? = null
    /**
     * Replaced on every onCodeSent, so a resend always passes the most recent token.
     */
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Assigned by isValid just before it is passed to verificationPhone.
     */
    private lateinit var otp : String

    private val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        // Only logs the credential. The step still advances only through the continue click with a
        // typed code.
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            Log.d(TAG, "onVerificationCompleted:$credential")

        }

        override fun onVerificationFailed(e: FirebaseException) {
            Log.w(TAG, "onVerificationFailed", e)
            // The message text comes from Utl.getMessageError. No state is reset here, so a
            // running countdown keeps going.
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

    override fun getLayoutId(): Int {
        return layoutId
    }

    private val SP_LAST_PHONE = "sp_last_phone"
    private val SP_LAST_TIME = "sp_last_time"
    /**
     * 45 seconds. It serves as the Firebase timeout, as the countdown length, and as the window in
     * which setPhone resumes instead of sending again.
     */
    private val TIMEOUT_MILLIS = 45 * 1000L
    override fun initEventAndData() {
        // Clearing the stored phone and time on every view setup means the resume branch in
        // setPhone can only match a send made since this view was created.
        SPUtils.getInstance().remove(SP_LAST_PHONE)
        SPUtils.getInstance().remove(SP_LAST_TIME)
        auth = FirebaseAuth.getInstance()
        auth.setLanguageCode("vi")
        requireView().findViewById<MaterialEditText>(R.id.edt_otp).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s==null || s.isEmpty()){
                    requireView().findViewById<ImageView>(R.id.ic_clear_otp).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.ic_clear_otp).visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Each tick shows the remaining whole seconds, so 12400 ms left prints 00:12. onFinish then
     * swaps the countdown label for the resend link.
     */
    private fun startDowncount(time: Long){
        // Cancelling first stops an earlier timer from also writing to the label or revealing the
        // resend link early.
        if (timeDownTimer != null){
            timeDownTimer!!.cancel()
        }
        timeDownTimer = object : CountDownTimer(time, 1000){
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tv_resend).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_time_down).visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.tv_time_down).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_time_down).text = String.format(Locale.US, "Yêu cầu mã mới trong 00:%02d", millisUntilFinished/1000)
            }

        }
        timeDownTimer!!.start()
    }

    /**
     * Must be called after the view exists, since it uses requireView. phone is lateinit and both
     * verification calls read it, so they depend on this call having run first.
     */
    fun setPhone(phone: String) {
        this.phone = phone
        requireView().findViewById<TextView>(R.id.tv_resend).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_resend).text = Html.fromHtml(getString(R.string.resend_otp))
        requireView().findViewById<TextView>(R.id.tv_intro).text = String.format(
            Locale.US, getString(
                R.string.otp_message), phone
        )
        // Same number requested recently: resume the remaining countdown instead of sending again
        if (SPUtils.getInstance().getString(SP_LAST_PHONE, "") == phone && SPUtils.getInstance().getLong(SP_LAST_TIME) >= System.currentTimeMillis() - TIMEOUT_MILLIS){
            // Resumes with what is left of the window. A send recorded 20000 ms ago gives 45000 −
            // 20000 = 25000 ms, about 25 seconds.
            startDowncount(TIMEOUT_MILLIS - (System.currentTimeMillis() - SPUtils.getInstance().getLong(SP_LAST_TIME)))
        } else {
            // The number and time are stored before sending, so a repeat call within 45 seconds
            // takes the resume branch and sends nothing.
            SPUtils.getInstance().put(SP_LAST_PHONE, phone)
            SPUtils.getInstance().put(SP_LAST_TIME, System.currentTimeMillis())
            startPhoneNumberVerification()
            startDowncount(TIMEOUT_MILLIS)
        }
    }

    /**
     * Cancelling before the view is torn down stops later ticks from calling requireView, which
     * throws once the view is gone.
     */
    override fun onDestroyView() {
        if (timeDownTimer != null){
            timeDownTimer!!.cancel()
        }
        super.onDestroyView()
    }

    @OnClick(
        R.id.bt_continu, R.id.ic_clear_otp, R.id.tv_resend
    )
    fun onClickViews(view: View){
        when(view.id){
            // Without a verification id (no code sent yet, or sending failed) nothing is sent.
            R.id.bt_continu -> if (isValid()) {
                storedVerificationId?.let { (mActivity as LoginRegisterActivity).verificationPhone(it, otp) }
            }
            R.id.ic_clear_otp ->{
                requireView().findViewById<MaterialEditText>(R.id.edt_otp).setText("")
            }
            R.id.tv_resend -> {
                resendVerificationCode()
            }
        }
    }
    private fun startPhoneNumberVerification() {
        // The first "0" in the number becomes the +84 prefix, so 0901234567 is sent as
        // +84901234567. The outcome arrives asynchronously through callbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phone.replaceFirst("0","+84", false), // Phone number to verify
            TIMEOUT_MILLIS, // Timeout duration
            TimeUnit.MILLISECONDS, // Unit of timeout
            mActivity,        // Activity (for callback binding)
            callbacks)        // OnVerificationStateChangedCallbacks
    }

    private fun resendVerificationCode() {
        // The resend link is hidden again until the new countdown ends, because onFinish is what
        // makes it visible. Without a token from an earlier send, a fresh verification starts.
        requireView().findViewById<TextView>(R.id.tv_resend).visibility = View.GONE
        startDowncount(TIMEOUT_MILLIS)
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phone.replaceFirst("0","+84", false), // Phone number to verify
            TIMEOUT_MILLIS, // Timeout duration
            TimeUnit.MILLISECONDS, // Unit of timeout
            mActivity,        // Activity (for callback binding)
            callbacks,        // OnVerificationStateChangedCallbacks
            resendToken)             // ForceResendingToken from callbacks

    }

    /**
     * Only a minimum length of 6 is checked. For example, 12345 is rejected with an error on the
     * field and focus moved there, while any longer input passes.
     */
    private fun isValid() : Boolean{
        otp = requireView().findViewById<MaterialEditText>(R.id.edt_otp).text.toString()
        if (otp.length < 6) {
            requireView().findViewById<MaterialEditText>(R.id.edt_otp).error =
                getString(R.string.error_warning_otp)
            requireView().findViewById<MaterialEditText>(R.id.edt_otp).requestFocus()
            return false
        }
        return true
    }
}
