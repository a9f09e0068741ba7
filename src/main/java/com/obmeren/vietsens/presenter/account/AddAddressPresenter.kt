/*
 * Loads the province, district and ward lists for an address form and submits a new address, each
 * through one mDataManager request composed with RxUtil.rxSchedulerHelper and
 * RxUtil.handleMyResult before subscribing. The lookups chain by id: a province chosen from what
 * setProvinces delivered feeds getDistricts, and a district from setDistricts feeds getWards. Each
 * subscription is handed to addSubscribe from RxPresenter. Results reach the screen only through
 * mView, which may be null, in which case the callback does nothing.
 */
package com.obmeren.vietsens.presenter.account

import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.account.AddAddressContact
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.utils.RxUtil

class AddAddressPresenter : RxPresenter<AddAddressContact.View>(), AddAddressContact.Presenter {

    override fun getProvinces() {
        val disposable = mDataManager.getProvinces()
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(
                        {
                            mView?.setProvinces(it)
                        },
                        {
                            it.printStackTrace()

                        }
                )
        disposable?.let { addSubscribe(it) }
    }

    /**
     * The id is sent as a string; for example provinceId 5 is requested as "5". A failed lookup
     * here, as in the other lookups, only prints a stack trace, so the view gets no callback and
     * keeps whatever list it last received.
     */
    override fun getDistricts(provinceId: Int) {
        val disposable = mDataManager.getDistricts(provinceId.toString())
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(
                        {
                            mView?.setDistricts(it)
                        },
                        {
                            it.printStackTrace()

                        }
                )
        disposable?.let { addSubscribe(it) }
    }

    override fun getWards(districtId: Int) {
        val disposable = mDataManager.getWards(districtId.toString())
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(
                        {
                            mView?.setWards(it)
                        },
                        {
                            it.printStackTrace()

                        }
                )
        disposable?.let { addSubscribe(it) }
    }

    override fun addAddress(body: HashMap<String, Any>) {
        val disposable = mDataManager.addAddress(body)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(
                        {
                            // The value emitted after handleMyResult is stored under the key
                            // "address" before success() is called on the view.
                            Pref.put("address", it)
                            mView?.success()
                        },
                        {
                            ToastUtils.showLong(Log.getStackTraceString(it))
                            it.printStackTrace()

                        }
                )
        disposable?.let { addSubscribe(it) }
    }

}
