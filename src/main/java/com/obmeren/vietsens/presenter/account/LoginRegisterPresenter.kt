/*
 * Runs the sign-in and phone registration requests from mDataManager through RxUtil's scheduler
 * and result transformers, and reports each outcome to the attached view. The four login methods
 * share one handler. A profile without a token goes to requiredRegister. Otherwise the profile is
 * stored, the view is told and clearClient is called. Failures reach showErrorMsg as text from
 * Utl.getMessageError, and each subscription is passed to addSubscribe.
 */
package com.obmeren.vietsens.presenter.account

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.account.LoginRegisterContact
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl

import io.reactivex.functions.Consumer

class LoginRegisterPresenter : RxPresenter<LoginRegisterContact.View>(), LoginRegisterContact.Presenter {


    override fun loginWithGoogle(params: Map<String, Any>) {
        val disposable = mDataManager.loginWithGoogle(params)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(Consumer {
                    // No token yet: the account still has to be registered
                    if (it.token.isNullOrEmpty())
                        // The token-less profile is passed on as it came back, and nothing is
                        // stored in mDataManager on this branch.
                        mView?.requiredRegister(it)
                    else {
                        // setProfile runs before loginSuccess, so anything the view reads from
                        // mDataManager in that callback already holds the new profile.
                        mDataManager.setProfile(it)
                        mView?.loginSuccess()
                        mDataManager.clearClient()
                    }
                }, Consumer {
                    // Because of the safe call, the message is dropped without notice when no view
                    // is attached.
                    mView?.showErrorMsg(Utl.getMessageError(it))
                })
        // Without this hand-off to the base presenter, the subscription would be held by nobody
        // once the method returns.
        addSubscribe(disposable)
    }

    override fun loginWithFacebook(params: Map<String, Any>) {
        // This uses the same branching as loginWithGoogle; only the request differs.
        val disposable = mDataManager.loginWithFacebook(params)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(Consumer {
                    // No token yet: the account still has to be registered
                    if (it.token.isNullOrEmpty())
                        mView?.requiredRegister(it)
                    else {
                        mDataManager.setProfile(it)
                        mView?.loginSuccess()
                        mDataManager.clearClient()
                    }
                }, Consumer {
                    mView?.showErrorMsg(Utl.getMessageError(it))
                })
        addSubscribe(disposable)
    }

    override fun loginWithPhone(params: Map<String, Any>) {
        // This uses the same branching as loginWithGoogle, with the phone login request.
        val disposable = mDataManager.loginWithPhone(params)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(Consumer {
                    // No token yet: the account still has to be registered
                    if (it.token.isNullOrEmpty())
                        mView?.requiredRegister(it)
                    else {
                        mDataManager.setProfile(it)
                        mView?.loginSuccess()
                        mDataManager.clearClient()
                    }
                }, Consumer {
                    mView?.showErrorMsg(Utl.getMessageError(it))
                })
        addSubscribe(disposable)
    }

    override fun loginWithQG(params: Map<String, Any>) {
        // The view method is loginWithQG, but the request sent is loginWithQgCode; the branching
        // is the same as in the other logins.
        val disposable = mDataManager.loginWithQgCode(params)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(Consumer {
                    // No token yet: the account still has to be registered
                    if (it.token.isNullOrEmpty())
                        mView?.requiredRegister(it)
                    else {
                        mDataManager.setProfile(it)
                        mView?.loginSuccess()
                        mDataManager.clearClient()
                    }
                }, Consumer {
                    mView?.showErrorMsg(Utl.getMessageError(it))
                })
        addSubscribe(disposable)
    }

    override fun registerWithPhone(params: Map<String, Any>) {
        val disposable = mDataManager.registerWithPhone(params)
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleMyResult())
                .subscribe(Consumer {
                    // Unlike the logins, there is no token check and no clearClient call here:
                    // whatever profile comes back is stored.
                    mDataManager.setProfile(it)
                    mView?.registerSuccess()
                }, Consumer {
                    mView?.showErrorMsg(Utl.getMessageError(it))
                })
        addSubscribe(disposable)
    }
}
