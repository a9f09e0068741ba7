package com.obmeren.vietsens

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers for the account tests: unique phones, views of the hosted fragments, toasts, accounts. */
abstract class AccountTestBase : BackendTestBase() {

    val app get() = org.robolectric.RuntimeEnvironment.getApplication()

    fun str(id: Int): String = app.getString(id)

    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** A view of the fragment (added under its class name) of a LoginRegisterActivity. */
    fun <T : View> FragmentActivity.fv(fragment: Class<*>, id: Int): T =
        supportFragmentManager.findFragmentByTag(fragment.name)!!.requireView().findViewById<T>(id)!!

    fun type(view: View, text: String) = (view as TextView).setText(text)

    /**
     * The empty wait idles the main looper once, so work the click posted runs before the caller
     * checks.
     */
    fun click(view: View) { view.performClick(); waitUntil { true } }

    fun waitToast(text: String) = waitUntil { toastText() == text }

    fun login() = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()

    /** Waits until [activity] starts an activity of [type] and returns its intent. */
    fun waitStarted(activity: Activity, type: Class<*>): Intent {
        var started: Intent? = null
        waitUntil {
            // nextStartedActivity takes each intent off the queue, so the last one seen is kept
            // between polls.
            started = shadowOf(activity).nextStartedActivity ?: started
            started?.component?.className == type.name
        }
        return started!!
    }

    /**
     * Calls DataManager directly, bypassing the screens. blockingFirst waits for the answer, and
     * only the envelope code is returned.
     */
    fun loginCode(phone: String, password: String): Int =
        DataManager.getInstance().loginWithPhone(mapOf("phone" to phone, "password" to password)).blockingFirst().code
}
