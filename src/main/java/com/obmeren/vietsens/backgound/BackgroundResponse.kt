package com.obmeren.vietsens.backgound

import com.blankj.utilcode.util.LogUtils
import com.obmeren.vietsens.model.DataManager
import io.reactivex.schedulers.Schedulers

/**
 * Server calls made outside any screen, so nothing waits for their answer.
 */
class BackgroundResponse {

    /**
     * Taken once, when this BackgroundResponse is constructed.
     */
    private val mDataManager = DataManager.getInstance()

    /**
     * Registers the messaging token for the signed-in user (the stored profile's token goes along
     * as the authorization header); a failure is only logged.
     */
    fun updateDeviceInfo(token: String) {
        val body = hashMapOf<String, Any>("device_token" to token)
        // The Disposable is not kept, so the call runs to completion even after its caller is
        // gone. subscribeOn(io) keeps the network work off the calling thread.
        mDataManager.updateDeviceInfo(body)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    LogUtils.d("updateDeviceInfo: " + it.code)
                }, {
                    LogUtils.w("updateDeviceInfo failed", it)
                })
    }
}
