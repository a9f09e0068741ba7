/*
 * Final step of a password reset: it checks a new password typed twice, then asks the presenter to
 * change it. The old password and token for that request come from the "forget_pass" extra that
 * the verify screen passes in. isValid fills the two lateinit fields, so they are read only after
 * it returns true. When the presenter calls next, the screen returns RESULT_OK and closes, and
 * each earlier screen passes that result up and closes too.
 */
package com.obmeren.vietsens.ui.account.activity

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.account.ForgotPasswordContact
import com.obmeren.vietsens.model.bean.ForgotPassword
import com.obmeren.vietsens.presenter.account.ForgotPasswordPresenter
import kotlinx.android.synthetic.main.activity_forgot_password_change_password.*

class ForgotPasswordChangePasswordActivity : BaseActivity<ForgotPasswordPresenter>(), ForgotPasswordContact.View {
    override fun getPresenter(): ForgotPasswordPresenter {
        return ForgotPasswordPresenter()
    }

    override val layout: Int
        get() = R.layout.activity_forgot_password_change_password

    // Both fields are set only by isValid, and reading them before the first Next click would
    // throw because they are lateinit.
    private lateinit var password: String
    private lateinit var passwordComfirm: String

    override fun initEventAndData() {
        btnNext.setOnClickListener {
            if (isValid()) {
                // The old password and token come from the verify screen's result; the token is
                // sent as a Bearer authorization value.
                val forgetPass: ForgotPassword = intent.getParcelableExtra("forget_pass")
                mPresenter?.changePassword(forgetPass.old_password, password, "Bearer " + forgetPass.token)
            }
        }
        imgBack.setOnClickListener {
            finish()
        }
    }

    // Checks stop at the first failure and mark only that field; for example, a 5-character
    // password fails the length check and the match is never compared.
    private fun isValid(): Boolean {
        password = edt_password.text.toString()
        passwordComfirm = edt_confirm_password.text.toString()
        if (password.isEmpty()) {
            edt_password.error = getString(R.string.password_not_empty)
            edt_password.requestFocus()
            return false
        }
        if (password.length < 6) {
            edt_password.error = getString(R.string.password_lest_6)
            edt_password.requestFocus()
            return false
        }
        if (password != passwordComfirm) {
            edt_confirm_password.error = getString(R.string.password_comfirm_not_equal)
            edt_confirm_password.requestFocus()
            return false
        }
        return true
    }

    // The argument is not used here; RESULT_OK goes back to the verify screen's onActivityResult.
    override fun next(forgotPassword: ForgotPassword?) {
        ToastUtils.showShort("Lấy mật khẩu thành công")
        setResult(Activity.RESULT_OK)
        finish()
    }


}
