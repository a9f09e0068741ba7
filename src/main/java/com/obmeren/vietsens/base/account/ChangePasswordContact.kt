/*
 * Password-change contract: the presenter reports success() or passwordError() back to the view.
 */
package com.obmeren.vietsens.base.account

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView

interface ChangePasswordContact {
    interface View : BaseView {
        fun success()
        fun passwordError()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Takes the new password first, then the old one.
         */
        fun changePassword(newPassword: String, oldPassword: String)
    }
}
