/*
 * First step of a password reset: it takes a phone number and, if it is exactly 10 characters,
 * asks the presenter to check it. When the presenter calls next, the verify screen is opened for a
 * result (code 222) with the number as the "phone" extra. A RESULT_OK coming back is passed up and
 * this screen closes, so finishing the last step closes the whole chain.
 */
package com.obmeren.vietsens.ui.account.activity

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.account.ForgotPasswordContact
import com.obmeren.vietsens.model.bean.ForgotPassword
import com.obmeren.vietsens.presenter.account.ForgotPasswordPresenter
import kotlinx.android.synthetic.main.activity_forgot_check_phone.*

class ForgotPasswordCheckPhoneActivity : BaseActivity<ForgotPasswordPresenter>(), ForgotPasswordContact.View {
    override fun getPresenter(): ForgotPasswordPresenter {
        return ForgotPasswordPresenter()
    }

    override val layout: Int
        get() = R.layout.activity_forgot_check_phone

    override fun initEventAndData() {
        btnNext.setOnClickListener {
            // Only an entry of exactly 10 characters reaches the presenter; 9 or 11 characters
            // refocus the field and show a toast.
            if (edt_phone_number.text.toString().isEmpty() || edt_phone_number.text.toString().length != 10) {
                edt_phone_number.requestFocus()
                ToastUtils.showLong("Số điện thoại không hợp lệ");
            } else {
                val data = HashMap<String, String>()
                data["phone"] = edt_phone_number.text.toString()
                mPresenter?.checkPhone(data)
            }
        }
        imgBack.setOnClickListener {
            finish()
        }
    }

    // The request code is not checked, so any RESULT_OK result closes this screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    // The number is read from the field when the presenter answers, not when Next was clicked.
    override fun next(forgotPassword: ForgotPassword?) {
        val intent = Intent(this, ForgotPasswordVerifyPhoneActivity::class.java)
        startActivityForResult(
            intent.putExtra("phone", edt_phone_number.text.toString()),
            222
        )
    }

}
