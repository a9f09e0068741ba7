/*
 * Checks ProductAllReviewActivity, which pages a product's reviews, and the review flow started
 * from ProductDetailActivity. The product is fetched synchronously through DataManager and passed
 * to the list as a parcelable extra. Scrolling to the end asks for the next page until a short
 * page ends the list. Writing a review goes through ProductWriteReviewActivity, started for result
 * from the detail screen. Its RESULT_OK makes the detail reload its review count.
 */
package com.obmeren.vietsens

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.textfield.TextInputEditText
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.ui.product.activity.ProductAllReviewActivity
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.product.activity.ProductWriteReviewActivity
import com.obmeren.vietsens.ui.product.adapter.ReviewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** All reviews of a product, and writing one from the product detail. */
class ReviewTest : BackendTestBase() {

    @Test
    fun allReviewsArePagedNewestFirst() {
        registerAndLogIn("0901900001")
        // Twelve reviews are posted in order 1 to 12, so newest first means "Đánh giá 12" leads.
        for (i in 1..12) postReview("p020", 5f, "Đánh giá $i")
        // blockingFirst waits for the product so it can be passed as the "product" extra.
        val product = DataManager.getInstance().getProduct("p020").blockingFirst().data
        val activity = Robolectric.buildActivity(ProductAllReviewActivity::class.java,
            Intent().putExtra("product", product)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycleView)
        val adapter = list.adapter as ReviewAdapter
        // The first page holds 10 of the 12 reviews; childCount > 0 makes sure rows are bound
        // before their texts are read.
        waitUntil { activity.layOut(); adapter.data.size == 10 && list.childCount > 0 }
        assertTrue(texts(list).contains("Đánh giá 12"))
        // Scrolling to the end makes the list ask for the next page, which adds the last 2
        // reviews.
        list.scrollToEnd()
        waitUntil { activity.layOut(); adapter.data.size == 12 }
        // All 12 reviews must come newest first, from 12 down to 1.
        assertEquals((12 downTo 1).map { "Đánh giá $it" }, adapter.data.map { it.content })
        // page 1 was full (10), so page 2 was asked for; page 2 was short (2), so the list ends there
        list.scrollToEnd()
        // The end-of-list text appears once the short page has been seen.
        waitUntil { activity.layOut(); texts(list).contains(StringUtils.getString(R.string.list_load_more_end)) }
    }

    @Test
    fun writtenReviewIsSentAndProductDetailReloads() {
        registerAndLogIn("0901900002")
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java,
            Intent().putExtra("product_id", "p021")).setup().get()
        val count = detail.productReview.findViewById<TextView>(R.id.txt_count_review)
        // The product starts with no reviews, so the count reads "(0 đánh giá)" once loaded.
        waitUntil { count.text == "(0 đánh giá)" }
        detail.productReview.findViewById<TextView>(R.id.btn_review).performClick()
        val request = shadowOf(detail).nextStartedActivityForResult
        assertEquals(ProductWriteReviewActivity::class.java.name, request.intent.component!!.className)

        // The write screen is built from the very intent the detail started, so it gets the same
        // extras.
        val write = Robolectric.buildActivity(ProductWriteReviewActivity::class.java, request.intent).setup().get()
        // Sending with no content shows the e_content_review toast and keeps the screen open.
        write.findViewById<Button>(R.id.btSend).performClick()
        waitUntil { true }
        assertEquals(StringUtils.getString(R.string.e_content_review), toastText())
        assertTrue(!write.isFinishing)

        write.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        write.findViewById<TextInputEditText>(R.id.edt_review).setText("Thơm nghệ, da dịu")
        write.findViewById<Button>(R.id.btSend).performClick()
        // A successful send finishes the screen with RESULT_OK.
        waitUntil { write.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(write).resultCode)
        // Reading the reviews back shows exactly one review with the typed content and rating 4.
        val sent = DataManager.getInstance().productReviews(mapOf("product_id" to "p021")).blockingFirst().data.rows!!
        assertEquals(listOf("Thơm nghệ, da dịu" to 4f), sent.map { it.content to it.rating })

        // Handing RESULT_OK back to the detail screen makes it reload, so the count moves to one
        // review.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil { count.text == "(1 đánh giá)" }
    }
}
