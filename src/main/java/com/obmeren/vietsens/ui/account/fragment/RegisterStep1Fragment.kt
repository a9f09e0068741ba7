/*
 * Collects a phone number and full name as the first registration step and passes them to
 * LoginRegisterActivity.registerStep2 once Next passes isValid. Text watchers on both fields show
 * each clear icon only while its field has text, and tapping a clear icon empties its field, which
 * hides the icon again through the watcher. isValid copies the inputs into the phone and fullName
 * fields, so it must run before onClickViews reads them.
 */
package com.obmeren.vietsens.ui.account.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import butterknife.OnClick
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import kotlinx.android.synthetic.main.fragment_register_step_1.*

class RegisterStep1Fragment : SimpleFragment() {
    // Assigned only by isValid; reading it before the first isValid call throws because it is
    // lateinit.
    private lateinit var phone: String
    private lateinit var fullName: String
    override fun getLayoutId(): Int = R.layout.fragment_register_step_1

    companion object {
        fun newInstance(): RegisterStep1Fragment {
            return RegisterStep1Fragment()
        }
    }

    public override fun initEventAndData() {
        edt_phone_number.addTextChangedListener(object : TextWatcher {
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
                // The clear icon is hidden on empty text so it appears only when there is
                // something to clear.
                if (s == null || s.isEmpty()) {
                    ic_clear_phone_number.visibility = View.GONE
                } else {
                    ic_clear_phone_number.visibility = View.VISIBLE
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        edt_full_name.addTextChangedListener(object : TextWatcher {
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
                    ic_clear_name.visibility = View.GONE
                } else {
                    ic_clear_name.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    // setText fires the name watcher, so the clear icon updates to match the given name.
    fun setFullName(fullName: String) {
        edt_full_name.setText(fullName)
    }


    @OnClick(R.id.btn_next, R.id.ic_clear_name, R.id.ic_clear_phone_number)
    fun onClickViews(view: View) {
        when (view.id) {
            R.id.btn_next -> {
                // On failure isValid has already set an error on the first bad field and focused
                // it, so nothing more is shown here.
                if (isValid()) {
                    KeyboardUtils.hideSoftInput(mActivity)
                    // The cast throws ClassCastException if the fragment is hosted by any other
                    // activity.
                    val loginActivity = activity as LoginRegisterActivity
                    loginActivity.registerStep2(phone, fullName)
                }
            }
            R.id.ic_clear_phone_number -> {
                edt_phone_number.setText("")
            }
            R.id.ic_clear_name -> {
                edt_full_name.setText("")
            }
        }
    }

    fun isValid(): Boolean {
        phone = edt_phone_number.text.toString()
        fullName = edt_full_name.text.toString()
        // Checks run in order and stop at the first failure: empty phone, then a phone shorter
        // than 10 characters, then an empty name; "090123" fails the length check, so the name is
        // never examined.
        if (StringUtils.isEmpty(phone)) {
            edt_phone_number.error = getString(R.string.phone_number_not_empty)
            edt_phone_number.requestFocus()
            return false
        } else if (phone.length < 10) {
            edt_phone_number.error = getString(R.string.phone_number_format_incorrect)
            edt_phone_number.requestFocus()
            return false
        } else if (StringUtils.isEmpty(fullName)) {
            edt_full_name.error = getString(R.string.full_name_not_empty)
            edt_full_name.requestFocus()
            return false
        }
        return true
    }
}
