/*
 * Checks the shared rules the catalogue screens use. RxUtil.handleMyResult turns a
 * BaseHttpResponse into its data or an ApiException carrying the code. Utl.getMessageError maps an
 * error to a user message. VendorMainPresenter reports a failed load to its view as the error
 * state, and ProductAllReviewActivity shows its empty state for a product with no reviews. The
 * presenter test uses a recording view, so only the order of states it receives is checked.
 */
package com.obmeren.vietsens

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.obmeren.vietsens.base.vendor.VendorMainContact
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.model.http.exception.ApiException
import com.obmeren.vietsens.model.http.response.BaseHttpResponse
import com.obmeren.vietsens.presenter.vendor.VendorMainPresenter
import com.obmeren.vietsens.ui.product.activity.ProductAllReviewActivity
import com.obmeren.vietsens.utils.RxUtil
import com.obmeren.vietsens.utils.Utl
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The rules the catalogue screens rest on: answer codes, error messages, paging, empty and error states. */
class RulesTest : BackendTestBase() {

    /**
     * Runs one response through handleMyResult and gives back either its data or "code:message"
     * from the ApiException, which blockingFirst throws as the cause of a RuntimeException.
     */
    private fun <T> result(code: Int, message: String?, data: T): Any = try {
        Flowable.just(BaseHttpResponse(code, message, data)).compose(RxUtil.handleMyResult()).blockingFirst() as Any
    } catch (e: RuntimeException) {
        (e.cause as ApiException).let { "${it.code}:${it.message}" }
    }

    @Test
    fun answerCodesGiveDataOrAnApiExceptionWithTheCode() {
        assertEquals("ok", result(200, "Thành công", "ok"))
        // Code 101 still yields its data when data is present; only with null data does it turn
        // into an exception.
        assertEquals("profile", result(101, "Chưa có tài khoản", "profile"))
        assertEquals("101:Chưa có tài khoản", result<String?>(101, "Chưa có tài khoản", null))
        // A null message comes out as "404:", so the exception's message is empty rather than the
        // text "null".
        assertEquals("404:", result<String?>(404, null, null))
    }

    @Test
    fun errorMessagesFollowTheCode() {
        // The server text is ignored for these codes; each code maps to its own string resource.
        fun message(code: Int) = Utl.getMessageError(ApiException("server text", code))
        assertEquals(StringUtils.getString(R.string.phone_or_pas_incorrect), message(301))
        assertEquals(StringUtils.getString(R.string.old_password_incorrect), message(302))
        assertEquals(StringUtils.getString(R.string.phone_exits), message(100))
        assertEquals(StringUtils.getString(R.string.not_found_product), message(404))
        // Code 401 is shown with the no-internet message.
        assertEquals(StringUtils.getString(R.string.no_internet), message(401))
        // An IOException keeps its own message, while a NullPointerException falls back to the
        // no-internet message.
        assertEquals("timeout", Utl.getMessageError(java.io.IOException("timeout")))
        assertEquals(StringUtils.getString(R.string.no_internet), Utl.getMessageError(NullPointerException()))
    }

    /** Records the states VendorMainPresenter gives its view. */
    private class VendorView : VendorMainContact.View {
        /**
         * Only the state calls are recorded, in the order the presenter makes them.
         */
        val states = ArrayList<String>()
        override fun setContents(vendors: List<Vendor>) {}
        override fun setMore(vendors: List<Vendor>) {}
        override fun showErrorMsg(msg: String) {}
        override fun stateMain() { states.add("main") }
        override fun stateLoading() { states.add("loading") }
        override fun stateError() { states.add("error") }
        override fun stateEmpty() { states.add("empty") }
        override fun showProgressDialog() {}
        override fun dismissProgressDialog() {}
    }

    @Test
    fun vendorListFailureShowsTheErrorState() {
        // Nothing listens on port 1 of loopback, so the vendor request fails.
        System.setProperty("vietsens.api.url", "http://127.0.0.1:1/api/")
        val view = VendorView()
        VendorMainPresenter().apply { attachView(view); refresh() }
        // The last recorded state has to be "error"; earlier states such as loading may come
        // before it.
        waitUntil { view.states.lastOrNull() == "error" }
    }

    @Test
    fun productWithoutReviewsShowsTheEmptyState() {
        // Product p025 has no reviews, so the list must switch to its empty view and hide the main
        // view.
        val product = DataManager.getInstance().getProduct("p025").blockingFirst().data
        val activity = Robolectric.buildActivity(ProductAllReviewActivity::class.java,
            Intent().putExtra("product", product)).setup().get()
        waitUntil { activity.findViewById<View>(R.id.view_empty)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_main).visibility)
    }
}
