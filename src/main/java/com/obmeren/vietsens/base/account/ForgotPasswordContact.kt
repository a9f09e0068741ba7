/*
 * Forgot-password contract: the presenter checks a phone or changes a password with a token. The
 * view receives a possibly null ForgotPassword through next.
 */
package com.obmeren.vietsens.base.account

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.ForgotPassword

interface ForgotPasswordContact {
    interface View : BaseView {
        fun next(forgotPassWord: ForgotPassword?)
    }

    interface Presenter : BasePresenter<View> {
        fun checkPhone(body: Map<String, Any>)
        /**
         * Takes the old password before the new one, the reverse of ChangePasswordContact.
         */
        fun changePassword(oldPassword: String, newPassword: String, token: String)
        fun forgotPassword(body: Map<String, Any>, isSave: Boolean)
    }
}
