package com.obmeren.vietsens

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Profile

/** Gives the activity's window a phone's size and lays it out, so RecyclerView rows exist. */
fun Activity.layOut(): Activity {
    layOutAsPhone(window.decorView)
    return this
}

private fun layOutAsPhone(root: View) {
    // These are fixed 1080x1920 px EXACTLY specs. Without a measure and layout pass, a
    // RecyclerView creates no row views.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
}

/** The first view under [view] (itself included) of [type], shown or not. */
fun <T> find(view: View, type: Class<T>): T? {
    // The search is depth-first, parent before children, so an outer match wins over one nested
    // inside it.
    if (type.isInstance(view)) return type.cast(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
    return null
}

/** The first TextView under [view] showing exactly [text], shown or not. */
fun findText(view: View, text: String): TextView? {
    if (view is TextView && view.text.toString() == text) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
    return null
}

/** Every view under [view] (itself included) of type [T] that is shown. */
inline fun <reified T : View> shown(view: View): List<T> = shownOf(view, T::class.java)

fun <T : View> shownOf(view: View, type: Class<T>): List<T> {
    // Only the visibility flag counts: a hidden parent drops its whole subtree, while alpha 0 or
    // being off screen does not.
    if (view.visibility != View.VISIBLE) return emptyList()
    val out = ArrayList<T>()
    if (type.isInstance(view)) out.add(type.cast(view)!!)
    if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(shownOf(view.getChildAt(i), type))
    return out
}

/** The texts shown under [view]. */
fun texts(view: View): List<String> = shown<TextView>(view).map { it.text.toString() }

/** Scrolls a list to its end and lays it out again, which binds the paging footer. */
fun RecyclerView.scrollToEnd() {
    // adapter!! throws when no adapter is set. The whole window is laid out again, not only this
    // list.
    scrollToPosition(adapter!!.itemCount - 1)
    layOutAsPhone(rootView)
}

/**
 * The random start makes separate JVM runs rarely repeat a number; for example, 1234567 formats as
 * "0901234567".
 */
private var nextPhone = java.util.Random().nextInt(50_000_000)

/** A phone number no earlier test in this JVM has used. */
fun newPhone(): String = String.format("09%08d", nextPhone++)

/** An account made through DataManager as registration step 3 makes it (SMS code from the stand-in). */
fun registerUser(phone: String, password: String, name: String): Profile =
    DataManager.getInstance().registerWithPhone(mapOf("verification_id" to "v-$phone", "code" to "123456",
        "phone" to phone, "full_name" to name, "password" to password)).blockingFirst().data

/** Registers a new user with the backend through the app's DataManager and stores the profile. */
fun registerAndLogIn(phone: String): Profile =
    registerUser(phone, "123456", "Khách $phone").also { DataManager.getInstance().setProfile(it) }

/** The text of the latest toast (utilcode's ToastUtils shows it in its own view). */
fun toastText(): String? {
    // Returns null when no toast has been shown.
    val toast = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
    return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
}

/** Opens the navigation drawer and taps its entry titled [title], as a user would. */
fun openDrawerItem(activity: Activity, title: Int) {
    val drawer = shown<androidx.drawerlayout.widget.DrawerLayout>(activity.window.decorView).first()
    drawer.openDrawer(androidx.core.view.GravityCompat.START, false)
    activity.layOut()
    // the drawer's own panel (its second child), not the screen behind it, whose toolbar may show the same title
    var row: View = shown<TextView>(drawer.getChildAt(1)).first { it.text == activity.getString(title) }
    // Climbs from the title to the row that is the list's direct child, and clicks that row. With
    // no RecyclerView above, the cast throws.
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
    activity.layOut()
}

/** How many of product [id] the local cart holds (Room refuses the main thread). */
fun cartQuantity(id: String): Int = try {
    // Any exception from the lookup counts as 0.
    DataManager.getInstance().getProductById(id).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingFirst().quantity
} catch (e: Exception) {
    0
}

/** Posts a review of [productId] as the logged-in user through the app's DataManager. */
fun postReview(productId: String, rating: Float, content: String) {
    val answer = DataManager.getInstance().reviewProduct(mapOf("product_id" to productId, "rating" to rating,
        "content" to content)).blockingFirst()
    check(answer.code == 200) { answer.message ?: "" }
}

/** Takes the activities [activity] started so far and returns the last one of [type], or null. */
fun started(activity: Activity, type: Class<*>): android.content.Intent? {
    var found: android.content.Intent? = null
    while (true) {
        // nextStartedActivity removes each intent it returns, so this drains every started
        // activity, matching or not, and the last match wins.
        val intent = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity ?: return found
        if (intent.component?.className == type.name) found = intent
    }
}
