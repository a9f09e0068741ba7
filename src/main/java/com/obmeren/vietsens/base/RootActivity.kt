package com.obmeren.vietsens.base

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.obmeren.vietsens.R

/**
 * Activity twin of RootFragment: swaps between four sibling views (main, loading, error, empty)
 * under the parent of view_main, showing exactly one at a time.
 */
abstract class RootActivity<T : BasePresenter<*>> : BaseActivity<T>() {

    /**
     * These flags stop the error and empty layouts from being inflated into mParent a second time.
     */
    private var isErrorViewAdded = false
    private var isEmptyViewAdded = false

    /**
     * The parent of view_main. Every state view is inflated into it as a sibling.
     */
    private var mParent: ViewGroup? = null

    private var viewMain: ViewGroup? = null
    private var viewLoading: View? = null
    private var viewError: View? = null
    private var viewEmpty: View? = null
    private var mErrorResource = R.layout.view_error

    /**
     * Starts as main because initEventAndData leaves view_main visible and the loading view gone.
     */
    private var currentState = STATE_MAIN

    companion object {
        private const val STATE_MAIN = 0
        private const val STATE_LOADING = 1
        private const val STATE_ERROR = 2
        private const val STATE_EMPTY = 3
    }

    /**
     * Subclasses call super.initEventAndData() first, so the state views exist before any state
     * change.
     */
    override fun initEventAndData() {
        viewMain = findViewById<View>(R.id.view_main) as ViewGroup?
        if (viewMain == null) {
            throw IllegalStateException("The subclass of RootActivity must contain a View named 'view_main'.")
        }
        // A view with no ViewGroup parent leaves no place to add the sibling state views.
        if (viewMain!!.parent is ViewGroup) {
            mParent = viewMain!!.parent as ViewGroup
            // Inflated into view_main's parent so the loading view sits beside view_main.
            View.inflate(mContext, R.layout.view_progress, mParent)
            // The lookup searches all of mParent, so view_loading must be the only view with that
            // id in it.
            viewLoading = mParent!!.findViewById(R.id.view_loading)
            viewLoading!!.visibility = View.GONE
            viewMain!!.visibility = View.VISIBLE
        } else {
            throw IllegalStateException("view_main's ParentView should be a ViewGroup.")
        }
    }

    override fun stateError() {
        // Asking for the current state again returns here, without touching any visibility.
        if (currentState == STATE_ERROR)
            return
        // Inflated once, on first use; later calls only toggle its visibility.
        if (!isErrorViewAdded) {
            isErrorViewAdded = true
            View.inflate(mContext, mErrorResource, mParent)
            // Like view_loading, view_error must be the only view with that id under mParent.
            viewError = mParent!!.findViewById(R.id.view_error)
            if (viewError == null) {
                throw IllegalStateException("A View should be named 'view_error' in ErrorLayoutResource.")
            }
        }
        // Hide before currentState changes: hideCurrentView picks the view from the old state.
        hideCurrentView()
        currentState = STATE_ERROR
        viewError!!.visibility = View.VISIBLE
    }

    override fun stateLoading() {
        if (currentState == STATE_LOADING)
            return
        // Calling this before initEventAndData fails on viewLoading!!.
        hideCurrentView()
        currentState = STATE_LOADING
        viewLoading!!.visibility = View.VISIBLE
    }

    override fun stateMain() {
        if (currentState == STATE_MAIN)
            return
        hideCurrentView()
        currentState = STATE_MAIN
        viewMain!!.visibility = View.VISIBLE
    }

    override fun stateEmpty() {
        if (currentState == STATE_EMPTY)
            return
        if (!isEmptyViewAdded) {
            isEmptyViewAdded = true
            // layoutEmpty() is read only on the first stateEmpty. An override that changes its
            // result later has no effect.
            View.inflate(mContext, layoutEmpty(), mParent)
            viewEmpty = mParent!!.findViewById(R.id.view_empty)
            if (viewEmpty == null) {
                throw IllegalStateException("A View should be named 'view_empty' in ErrorLayoutResource.")
            }
        }
        hideCurrentView()
        currentState = STATE_EMPTY
        viewEmpty!!.visibility = View.VISIBLE
    }

    private fun hideCurrentView() {
        when (currentState) {
            STATE_MAIN -> viewMain!!.visibility = View.GONE
            STATE_LOADING -> viewLoading!!.visibility = View.GONE
            // The error and empty views exist only after their first inflation.
            STATE_ERROR -> viewError?.visibility = View.GONE
            STATE_EMPTY -> viewEmpty?.visibility = View.GONE
        }
    }

    /**
     * This only affects the error view if called before the first stateError, which inflates the
     * layout once.
     */
    fun setErrorResource(@LayoutRes errorLayoutResource: Int) {
        mErrorResource = errorLayoutResource
    }

    /**
     * Override to supply a different empty layout; it must contain a view with id view_empty.
     */
    open fun layoutEmpty(): Int {
        return R.layout.view_empty
    }
}
