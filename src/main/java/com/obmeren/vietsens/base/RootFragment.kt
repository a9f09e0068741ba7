/*
 * Switches a fragment between four displays (main content, loading spinner, error view and empty
 * view) by toggling the visibility of sibling views inside the parent of the view with id
 * view_main. initEventAndData must run first. It finds view_main, inflates the progress layout
 * into the same parent and hides it. The error and empty layouts are inflated on the first
 * stateError or stateEmpty call and reused after that. Each state method returns early if that
 * state is already current. Otherwise hideCurrentView hides the view for the old currentState, and
 * then the new state is recorded and its view shown.
 */
package com.obmeren.vietsens.base

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.obmeren.vietsens.R

abstract class RootFragment<T : BasePresenter<*>> : BaseFragment<T>() {

    /**
     * These flags ensure the error and empty layouts are inflated into mParent at most once per
     * fragment instance.
     */
    private var isErrorViewAdded = false
    private var isEmptyViewAdded = false

    /**
     * Parent of view_main; every overlay view is inflated into it, so all of them occupy the same
     * area as the main content.
     */
    private var mParent: ViewGroup? = null

    private var viewMain: ViewGroup? = null
    private var viewLoading: View? = null
    private var viewError: View? = null
    private var viewEmpty: View? = null
    /**
     * Read only on the first stateError call, so setErrorResource has effect only before that
     * call.
     */
    private var mErrorResource = R.layout.view_error

    /**
     * Starts as main because initEventAndData leaves view_main visible and view_loading gone.
     */
    private var currentState =
            STATE_MAIN

    companion object {
        private val STATE_MAIN =
                0
        private val STATE_LOADING = 1
        private val STATE_ERROR =
                2
        private val STATE_EMPTY = 3
    }

    override fun initEventAndData() {
        // With no fragment view there is nothing to locate, and the fields stay null.
        view ?: return
        viewMain = (view!!.findViewById<View>(R.id.view_main)) as ViewGroup
        if (viewMain == null) {
            throw IllegalStateException("The subclass of RootActivity must contain a View named 'view_main'.")
        }
        if (viewMain!!.parent is ViewGroup) {
            mParent = viewMain!!.parent as ViewGroup
            // Inflating with a non-null root attaches the layout to mParent, which is why the
            // following findViewById on the parent finds view_loading.
            View.inflate(mContext, R.layout.view_progress, mParent)
            viewLoading = mParent!!.findViewById(R.id.view_loading)
            viewLoading!!.visibility = View.GONE
            viewMain!!.visibility = View.VISIBLE
        } else {
            throw IllegalStateException("view_main's ParentView should be a ViewGroup.")
        }
    }

    override fun stateError() {
        if (currentState == RootFragment.STATE_ERROR)
            return

        if (!isErrorViewAdded) {
            isErrorViewAdded = true
            View.inflate(mContext, mErrorResource, mParent)
            viewError = mParent!!.findViewById(R.id.view_error)
            if (viewError == null) {
                throw IllegalStateException("A View should be named 'view_error' in ErrorLayoutResource.")
            }
        }
        // hideCurrentView reads currentState, so it must run before the state is overwritten; for
        // example, going from loading to error hides view_loading and then shows view_error.
        hideCurrentView()
        currentState =
                RootFragment.STATE_ERROR
        viewError!!.visibility = View.VISIBLE
    }

    override fun stateLoading() {
        if (currentState == RootFragment.STATE_LOADING)
            return

        hideCurrentView()
        currentState =
                RootFragment.STATE_LOADING
        viewLoading!!.visibility = View.VISIBLE
    }

    override fun stateMain() {
        if (currentState == RootFragment.STATE_MAIN)
            return

        hideCurrentView()
        currentState =
                RootFragment.STATE_MAIN
        viewMain!!.visibility = View.VISIBLE
    }

    override fun stateEmpty() {
        if (currentState == RootFragment.STATE_EMPTY)
            return
        if (!isEmptyViewAdded) {
            isEmptyViewAdded = true
            View.inflate(mContext, layoutEmpty(), mParent)
            viewEmpty = mParent!!.findViewById(R.id.view_empty)
            if (viewEmpty == null) {
                throw IllegalStateException("A View should be named 'view_empty' in ErrorLayoutResource.")
            }
        }

        hideCurrentView()
        currentState =
                RootFragment.STATE_EMPTY
        viewEmpty!!.visibility = View.VISIBLE
    }

    private fun hideCurrentView() {
        if (currentState == RootFragment.STATE_MAIN) {
            viewMain!!.visibility = View.GONE
        } else if (currentState == RootFragment.STATE_LOADING) {
            viewLoading!!.visibility = View.GONE
        } else if (currentState == RootFragment.STATE_ERROR) {
            // The error and empty views exist only after their first inflation, hence the null
            // guards.
            if (null != viewError)
                viewError!!.visibility = View.GONE
        } else if (currentState == RootFragment.STATE_EMPTY) {
            if (null != viewEmpty)
                viewEmpty!!.visibility = View.GONE
        }
    }


    fun setErrorResource(@LayoutRes errorLayoutResource: Int) {
        mErrorResource = errorLayoutResource
    }

    /**
     * Subclasses can override this to supply their own empty layout, which must contain a view
     * with id view_empty.
     */
    open fun layoutEmpty(): Int {
        return R.layout.view_empty
    }
}
