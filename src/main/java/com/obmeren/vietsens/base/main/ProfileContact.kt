/*
 * Profile-screen contract: the presenter returns a possibly null Profile, and the View adds no
 * methods.
 */
package com.obmeren.vietsens.base.main

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Profile

interface ProfileContact {
    interface View : BaseView{

    }

    interface Presenter : BasePresenter<View>{
        fun getProfile(): Profile?
    }
}
