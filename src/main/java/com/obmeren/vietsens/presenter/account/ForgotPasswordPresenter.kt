/*
 * Drives a forgotten-password flow in three calls: checkPhone verifies that a number is
 * registered, forgotPassword submits the body and passes the returned data on, and changePassword
 * sets the new password using a token the caller supplies. Each success moves the view forward
 * with next(), passing either the returned data or null. A rejection shows a toast and leaves the
 * view on its current step. No request applies handleMyResult, so each callback inspects code or
 * data itself, and the view decides the order of steps.
 */
package com.obmeren.vietsens.presenter.account

import com.blankj.utilcode.util.ToastUtils
import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.account.ForgotPasswordContact
import com.obmeren.vietsens.utils.RxUtil

class ForgotPasswordPresenter : RxPresenter<ForgotPasswordContact.View>(), ForgotPasswordContact.Presenter {

    override fun forgotPassword(body: Map<String, Any>, isSave: Boolean) {
        val disposable = mDataManager.forgotPassword(body)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(
                        {
                            // Only code 200 advances. Both branches hand it.data to next(), so a
                            // null data still advances with null; any other code shows the OTP
                            // toast.
                            if (it.code == 200)
                                if (it.data != null) {
                                    mView?.next(it.data)
                                } else {
                                    mView?.next(it.data)
                                }
                            else {
                                ToastUtils.showLong("Mã OTP sai")
                            }
                        },
                        {
                            ToastUtils.showLong(it.message ?: "")
                        }
                )
        addSubscribe(disposable)
    }

    override fun checkPhone(body: Map<String, Any>) {
        val disposable = mDataManager.checkPhone(body)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(
                        {
                            // The comparison with == true makes both null and false data count as
                            // an unregistered number.
                            if (it.data == true)
                                mView?.next(null)
                            else {
                                ToastUtils.showLong("Số điện thoại chưa được đăng ký")
                            }
                        },
                        {
                            ToastUtils.showLong(it.message ?: "")
                        }
                )
        addSubscribe(disposable)
    }

    override fun changePassword(oldPassword: String, newPassword: String, token: String) {
        val body = HashMap<String, Any>()
        body["old_password"] = oldPassword
        body["new_password"] = newPassword
        // The token is passed exactly as given, whereas ChangePasswordPresenter adds the "Bearer "
        // prefix itself.
        val disposable = mDataManager.changePassword(body, token)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(
                        {
                            if (it.code == 200) {
                                mView?.next(null)
                            } else
                                ToastUtils.showLong("Lỗi")
                        },
                        {
                            ToastUtils.showLong(it.message ?: "")
                        }
                )
        addSubscribe(disposable)
    }
}
