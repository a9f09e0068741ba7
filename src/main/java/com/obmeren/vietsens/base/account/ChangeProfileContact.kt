/*
 * Profile-update contract: the presenter receives a map of request-body parts, and the View
 * declares nothing beyond BaseView.
 */
package com.obmeren.vietsens.base.account

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import okhttp3.RequestBody

interface ChangeProfileContact {
    interface View : BaseView {

    }

    interface Presenter : BasePresenter<View> {
        fun changeProfile(parts: Map<String, RequestBody>)
    }
}
