/*
 * Collects the old, new and confirmation passwords, checks them locally, and only then asks
 * ChangePasswordPresenter to make the change. The presenter reports back through passwordError,
 * which clears and refocuses the old field, or through success, which empties the form.
 */
package com.obmeren.vietsens.ui.account.fragment

import android.widget.Button

import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputEditText
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseFragment
import com.obmeren.vietsens.base.account.ChangePasswordContact
import com.obmeren.vietsens.presenter.account.ChangePasswordPresenter

class ChangePasswordFragment : BaseFragment<ChangePasswordPresenter>(), ChangePasswordContact.View {

    override fun getLayoutId(): Int = R.layout.fragment_change_password
    override fun initEventAndData() {
       requireView().findViewById<Button>(R.id.btnChangePassword).setOnClickListener {
           val old = requireView().findViewById<TextInputEditText>(R.id.edtOldPassword).text.toString()
           val new = requireView().findViewById<TextInputEditText>(R.id.edtNewPassword).text.toString()
           val confirm = requireView().findViewById<TextInputEditText>(R.id.edtNewPasswordConfirm).text.toString()

           // Checks run in order and stop at the first failure, so one tap shows at most one
           // toast. Only when all three fields are filled and the new and confirmation passwords
           // match is changePassword called, with the new password first and the old one second.
           when {
               old.isEmpty() -> {
                   ToastUtils.showShort("Vui lòng nhập mật khẩu cũ")
                   requireView().findViewById<TextInputEditText>(R.id.edtOldPassword).requestFocus()
               }
               new.isEmpty() || confirm.isEmpty() -> ToastUtils.showShort("Vui lòng nhập mật khẩu mới")
               new != confirm -> ToastUtils.showShort("Mật khẩu mới không khớp")
               else -> mPresenter?.changePassword(new, old)
           }
       }
    }

    companion object {
        fun newInstance(): ChangePasswordFragment {
            val fragment = ChangePasswordFragment()
            return fragment
        }
    }

    override fun getPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter()
    }

    /**
     * Runs when the old password is rejected; the two new-password fields keep their text, so only
     * the old one must be typed again.
     */
    override fun passwordError() {
        requireView().findViewById<TextInputEditText>(R.id.edtOldPassword).setText("")
        requireView().findViewById<TextInputEditText>(R.id.edtOldPassword).requestFocus()

    }

    /**
     * Empties all three fields, so tapping the button again fails the empty old-password check
     * instead of resubmitting.
     */
    override fun success() {
        requireView().findViewById<TextInputEditText>(R.id.edtOldPassword).setText("")
        requireView().findViewById<TextInputEditText>(R.id.edtNewPasswordConfirm).setText("")
        requireView().findViewById<TextInputEditText>(R.id.edtNewPassword).setText("")
    }
}
