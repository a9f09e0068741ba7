/*
 * Hands the view the profile held by the shared data manager; the !! throws when none is stored.
 */
package com.obmeren.vietsens.presenter.account

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.main.ProfileContact
import com.obmeren.vietsens.model.bean.Profile

class ProfilePresenter : RxPresenter<ProfileContact.View>(), ProfileContact.Presenter {


    override fun getProfile(): Profile {
        return mDataManager.getProfile()!!
    }
}
