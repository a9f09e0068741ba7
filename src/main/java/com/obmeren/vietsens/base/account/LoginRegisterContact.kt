/*
 * Login and registration contract. The presenter takes a parameter map for phone, Facebook, Google
 * or QG login, or for phone registration. Results come back through loginSuccess, registerSuccess,
 * or requiredRegister with a Profile.
 */
package com.obmeren.vietsens.base.account

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Profile

interface LoginRegisterContact {
    interface View : BaseView {
        fun loginSuccess()
        fun registerSuccess()
        fun requiredRegister(profile: Profile)
    }

    interface Presenter : BasePresenter<View> {
        fun loginWithPhone(params: Map<String, Any>)
        fun registerWithPhone(params: Map<String, Any>)
        fun loginWithFacebook(params: Map<String, Any>)
        fun loginWithGoogle(params: Map<String, Any>)
        fun loginWithQG(params: Map<String, Any>)
    }
}
