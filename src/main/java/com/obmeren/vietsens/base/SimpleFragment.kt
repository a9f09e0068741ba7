/*
 * Base fragment that binds views and manages a progress spinner for its subclasses. onAttach
 * stores the context, onCreateView inflates the subclass layout, and onViewCreated binds views
 * with ButterKnife and builds the progress HUD. onLazyInitView then marks the fragment initialised
 * and calls initEventAndData, and onDestroyView releases the bindings. Subclasses provide the
 * layout and the setup step.
 */
package com.obmeren.vietsens.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import com.afollestad.materialdialogs.MaterialDialog
import com.kaopiz.kprogresshud.KProgressHUD
import com.obmeren.vietsens.R
import me.yokeyword.fragmentation.SupportFragment
import permissions.dispatcher.PermissionRequest

abstract class SimpleFragment : SupportFragment() {

    protected lateinit var mView: View

    lateinit var mContext: Context
        protected set

    protected lateinit var mActivity: Activity

    private var mUnBinder: Unbinder? = null

    private var mKProgressHUD: KProgressHUD? = null

    private var isInited = false

    protected fun isInited(): Boolean {
        return isInited
    }

    protected fun setInited(inited: Boolean) {
        isInited = inited
    }

    override fun onAttach(context: Context) {
        // The attaching context must be an Activity, or this cast throws ClassCastException.
        mActivity = context as Activity
        mContext = context
        super.onAttach(mActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent. The view is not attached here; the fragment machinery adds
        // the returned view itself.
        mView = inflater.inflate(getLayoutId(), null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUnBinder = ButterKnife.bind(this, view)
        // The HUD exists only after the view is created, so showProgressDialog needs this step to
        // have run. It cannot be cancelled by the user and dims the screen behind it by half.
        mKProgressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The flag is set before initEventAndData runs, so subclass setup already sees isInited()
        // as true.
        isInited = true
        initEventAndData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references bound in onViewCreated.
        mUnBinder!!.unbind()
    }

    /**
     * Show progress dialog
     */
    fun showProgressDialog() {
        mKProgressHUD!!.show()
    }

    /**
     * Dismiss progress dialog
     */
    fun dismissProgressDialog() {
        // This does nothing if the HUD has not been built yet or is already hidden.
        mKProgressHUD?.apply {
            if (isShowing) dismiss()
        }
    }

    /**
     * Show dialog explaining why a permission is required
     */
    protected fun showRationaleDialog(messageResId: Int, request: PermissionRequest) {
        // Yes resumes the pending permission request and No cancels it.
        MaterialDialog(mContext).show {
            message(messageResId)
            positiveButton(R.string.yes) { request.proceed() }
            negativeButton(R.string.no) { request.cancel() }
        }
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initEventAndData()
}
