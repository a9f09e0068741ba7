/*
 * Uploads profile fields as multipart parts. When the response arrives, its data is stored as the
 * current profile in mDataManager and a toast is shown; the view receives no callback.
 */
package com.obmeren.vietsens.presenter.account

import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.account.ChangeProfileContact
import com.obmeren.vietsens.utils.RxUtil
import okhttp3.RequestBody

class ChangeProfilePresenter : RxPresenter<ChangeProfileContact.View>(), ChangeProfileContact.Presenter {
    override fun changeProfile(parts: Map<String, RequestBody>) {
        val disposable = mDataManager.changeProfile(parts)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(
                        {
                            // The data is stored without checking the response code, unlike the
                            // password presenters, which test it.code.
                            mDataManager.setProfile(it.data)
                            ToastUtils.showLong("Thay đổi thông tin thành công")
                        },
                        {
                            ToastUtils.showLong(it.message ?: "")
                        }
                )
        addSubscribe(disposable)
    }

}
