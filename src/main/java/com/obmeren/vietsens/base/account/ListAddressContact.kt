/*
 * Address-list contract: the presenter fetches saved addresses and delivers them through
 * setAddress. setAddressDefault marks one address by its string id.
 */
package com.obmeren.vietsens.base.account

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.Administrative

interface ListAddressContact {

    interface View : BaseView {
        fun setAddress(addresses: List<Administrative>)
    }

    interface Presenter : BasePresenter<View> {
        fun getAddress()

        fun setAddressDefault(addressId: String)
    }

}
