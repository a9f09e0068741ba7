/*
 * Drives the main screen: it turns QR or NFC codes arriving on the "scan" bus into a product
 * lookup, saves the default address to preferences, shows the cart count and handles logout. Each
 * request goes through mDataManager, and its disposable is passed to addSubscribe. Bus listening
 * is set up in attachView and paired with unSubscribe in detachView. When a profile exists at
 * construction, the Firebase instance token is passed to BackgroundResponse.
 */
package com.obmeren.vietsens.presenter.main

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.obmeren.vietsens.backgound.BackgroundResponse
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.main.MainContact
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.utils.RxBus
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MainPresenter : RxPresenter<MainContact.View>(), MainContact.Presenter {

    /**
     * Only non-null codes go into the map, so a QR scan sends just "qr" and an NFC scan just
     * "nfc".
     */
    private fun scanProduct(qr: String?, nfc: String?) {
        LogUtils.e("scan qr:  $qr, nfc:  $nfc")
        val map = hashMapOf<String, String>()
        if (qr != null) map.put("qr", qr)
        if (nfc != null) map.put("nfc", nfc)
        mView?.showProgressDialog()
        val disposable = mDataManager.scan(map).compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult()).subscribe({
                    // Publishes scan_running true on both scanner buses whether the lookup
                    // succeeds or fails, then dismisses the dialog before the next step.
                    RxBus.get("nfc_scan")?.publish("scan_running", true)
                    RxBus.get("qr_scan")?.publish("scan_running", true)
                    mView?.dismissProgressDialog()
                    mView?.startProductActivity(it)
                }, {
                    RxBus.get("nfc_scan")?.publish("scan_running", true)
                    RxBus.get("qr_scan")?.publish("scan_running", true)
                    mView?.dismissProgressDialog()
                    ToastUtils.showShort(Utl.getMessageError(it))
                })
        addSubscribe(disposable)
    }

    /**
     * Token registration runs only for a stored profile. A failed task is logged and skipped, and
     * a null result sends an empty token.
     */
    init {
        if (mDataManager.getProfile() != null) {
            FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            LogUtils.w("getInstanceId failed", task.exception);
                            return@OnCompleteListener
                        }

                        // Get new Instance ID token
                        val token = task.result?.token ?: ""

                        BackgroundResponse().updateDeviceInfo(token)
                    })
        }
    }

    override fun getProfile(): Profile? {
        return mDataManager.getProfile()
    }

    /**
     * Does nothing without a profile. On success the address is stored under "address" in Pref; on
     * error only the stack trace is printed.
     */
    override fun getAddressDefault() {
        if (getProfile() != null) {
            val disposable = mDataManager.getAddressDefault().compose(RxUtil.rxSchedulerHelper())
                    .compose(RxUtil.handleMyResult())
                    .subscribe({
                        addressDefault ->
                        run {
                            Pref.put("address", addressDefault)
                        }
                    }, {
                        throwable ->
                        run {
                            throwable.printStackTrace()
                        }
                    })
            addSubscribe(disposable)
        }
    }

    /**
     * Unlike the other calls, the scheduling is set here directly and the result is not passed
     * through handleMyResult.
     */
    override fun getCartCount() {
        val disposable = mDataManager.getCount().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    integer ->
                    run {
                        mView?.setCartCount(integer)
                    }
                }, { throwable ->
            run {
                throwable.printStackTrace()
                // Sets the shown count to 0 on error instead of leaving the earlier value.
                mView?.setCartCount(0)
            }
        })
        addSubscribe(disposable)
    }

    override fun logout() {
        // The profile is cleared and logoutSuccess is signalled without waiting for the cart
        // deletion, and any deletion error is ignored.
        mDataManager.apply { this.setProfile(null) }
        val disposable = mDataManager.deleteAllCart()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({ }, {})
        addSubscribe(disposable)
        mView?.logoutSuccess()
    }

    override fun getDataManager(): DataManager = mDataManager

    /**
     * Adds two listeners to the same "scan" bus, one per topic: scan_qr fills the qr field and
     * scan_nfc fills the nfc field.
     */
    override fun attachView(view: MainContact.View) {
        super.attachView(view)
        RxBus.get("scan")?.apply {
            this.subscribe<String>("scan_qr", Consumer {
                it ->
                scanProduct(it, null)
            })
        }
        RxBus.get("scan")?.apply {
            this.subscribe<String>("scan_nfc", Consumer {
                it ->
                scanProduct(null, it)
            })
        }
    }

    override fun detachView() {
        super.detachView()
        // Pairs with the two subscriptions made in attachView on the same "scan" bus.
        RxBus.get("scan")?.unSubscribe()
    }
}
