/*
 * Collects and checks the password pair in the second registration step, inside
 * LoginRegisterActivity. initEventAndData attaches text watchers that show or hide each field's
 * clear icon. The click handler either clears a field or, on continue, runs isValid. isValid reads
 * both fields into the password properties and reports the first rule that fails, on the field it
 * concerns. Only a passing check hands the password to the activity's registerStep3.
 */
package com.obmeren.vietsens.ui.account.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import butterknife.OnClick

import com.rengwuxian.materialedittext.MaterialEditText
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity

class RegisterStep2Fragment : SimpleFragment() {

    companion object {
        fun newInstance(): RegisterStep2Fragment {
            return RegisterStep2Fragment()
        }
    }

    private val layoutId: Int = R.layout.fragment_register_step_2
    /**
     * Set only inside isValid. Reading it before isValid has run throws
     * UninitializedPropertyAccessException, so onClickViews reads it only after isValid returns
     * true.
     */
    private lateinit var password : String
    private lateinit var passwordComfirm : String

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Each watcher shows its field's clear icon while the field holds text and hides it when the
     * field is empty. Because clearing through the icon calls setText with an empty string, the
     * same watcher hides the icon again.
     */
    override fun initEventAndData() {
        requireView().findViewById<MaterialEditText>(R.id.edt_password)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // A null or zero-length sequence counts as empty. For example, typing one
                    // character shows the icon, and deleting back to zero length hides it.
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_clear_password).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_clear_password).visibility =
                            View.VISIBLE
                    }
                }

            })

        requireView().findViewById<MaterialEditText>(R.id.edt_confirm_password)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_clear_confirm_password).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_clear_confirm_password).visibility =
                            View.VISIBLE
                    }
                }

            })
    }

    /**
     * All three view ids are routed to onClickViews, which branches on the id of the clicked view.
     */
    @OnClick(
        R.id.bt_continu,
        R.id.iv_clear_password,
        R.id.iv_clear_confirm_password
    )
    fun onClickViews(view: View) {
        when (view.id) {
            // The host activity must be a LoginRegisterActivity, or the cast throws. An invalid
            // form does nothing here beyond the error that isValid sets.
            R.id.bt_continu -> if (isValid()) (mActivity as LoginRegisterActivity).registerStep3(
                password
            )
            R.id.iv_clear_password -> requireView().findViewById<MaterialEditText>(R.id.edt_password).setText(
                ""
            )
            R.id.iv_clear_confirm_password -> requireView().findViewById<MaterialEditText>(R.id.edt_confirm_password).setText(
                ""
            )
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure: empty password, fewer than 6
     * characters, then mismatch with the confirmation. For example, "abc12" fails the length rule
     * even when both fields match. "abc123" against "abc124" fails only the last rule, so the
     * error lands on the confirm field.
     */
    private fun isValid() : Boolean{
        // Both fields are read before any check runs. Length is checked only on the first field,
        // and the confirmation is compared exactly as typed.
        password = requireView().findViewById<MaterialEditText>(R.id.edt_password).text.toString()
        passwordComfirm = requireView().findViewById<MaterialEditText>(R.id.edt_confirm_password).text.toString()
        if (password.isEmpty()) {
            requireView().findViewById<MaterialEditText>(R.id.edt_password).error = getString(R.string.password_not_empty)
            requireView().findViewById<MaterialEditText>(R.id.edt_password).requestFocus()
            return false
        }
        if (password.length < 6) {
            requireView().findViewById<MaterialEditText>(R.id.edt_password).error =
                getString(R.string.password_lest_6)
            requireView().findViewById<MaterialEditText>(R.id.edt_password).requestFocus()
            return false
        }
        if (password != passwordComfirm) {
            requireView().findViewById<MaterialEditText>(R.id.edt_confirm_password).error =
                getString(R.string.password_comfirm_not_equal)
            requireView().findViewById<MaterialEditText>(R.id.edt_confirm_password).requestFocus()
            return false
        }
        return true
    }
}
