/*
 * Loads the user's saved addresses into the view and marks one of them as the default. Both calls
 * are mDataManager requests composed with RxUtil helpers and registered with addSubscribe.
 */
package com.obmeren.vietsens.presenter.account

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.account.ListAddressContact
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl

class ListAddressPresenter : RxPresenter<ListAddressContact.View>(), ListAddressContact.Presenter {

    override fun getAddress() {
        val disposable = mDataManager.getAddress()
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(
                        {
                            mView?.setAddress(it)
                        },
                        {
                            // Failures are turned into a display message by Utl.getMessageError
                            // and shown through the view.
                            mView?.showErrorMsg(Utl.getMessageError(it))
                        }
                )
        addSubscribe(disposable)
    }

    override fun setAddressDefault(addressId: String) {
        // The id is sent under the key address_id. Nothing in the view is updated on either
        // outcome, so the displayed list keeps its old default until getAddress() runs again.
        val body = HashMap<String,Any>()
        body["address_id"] = addressId
        val disposable = mDataManager.setAddressDefault(body)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(
                        {

                        },
                        {

                        }
                )
        addSubscribe(disposable)
    }
}
