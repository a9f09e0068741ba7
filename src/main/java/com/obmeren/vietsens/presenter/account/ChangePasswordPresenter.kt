/*
 * Changes the signed-in user's password by sending the old and new values with a bearer header
 * built from the profile token that mDataManager holds. The outcome is reported through the view
 * and a toast.
 */
package com.obmeren.vietsens.presenter.account

import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.account.ChangePasswordContact
import com.obmeren.vietsens.utils.RxUtil

class ChangePasswordPresenter : RxPresenter<ChangePasswordContact.View>(), ChangePasswordContact.Presenter {
    override fun changePassword(newPassword: String, oldPassword: String) {
        val body = HashMap<String, Any>()
        body["old_password"] = oldPassword
        body["new_password"] = newPassword
        // handleMyResult is not applied here, so the raw response arrives and its code is checked
        // in the callback.
        val disposable = mDataManager.changePassword(body, "Bearer ${mDataManager.getProfile()?.token.toString()}")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(
                        {
                            // Any code other than 200 goes to passwordError() with its own toast,
                            // while a request failure only shows the error message.
                            if (it.code == 200) {
                                mView?.success()
                                ToastUtils.showLong("Đổi mật khẩu thành công")
                            } else {
                                ToastUtils.showLong("Mật khẩu cũ không đúng")
                                mView?.passwordError()
                            }
                        },
                        {
                            ToastUtils.showLong(it.message ?: "")
                        }
                )
        addSubscribe(disposable)
    }

}
