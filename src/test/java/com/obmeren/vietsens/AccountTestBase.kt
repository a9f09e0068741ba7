package com.obmeren.vietsens

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Random

/** Helpers for the account tests: unique phones, views of the hosted fragments, toasts, accounts. */
abstract class AccountTestBase : BackendTestBase() {

    companion object {
        private var next = Random().nextInt(50_000_000)
        fun newPhone(): String = String.format("09%08d", next++)
    }

    val app get() = org.robolectric.RuntimeEnvironment.getApplication()

    fun str(id: Int): String = app.getString(id)

    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** A view of the fragment (added under its class name) of a LoginRegisterActivity. */
    fun <T : View> FragmentActivity.fv(fragment: Class<*>, id: Int): T =
        supportFragmentManager.findFragmentByTag(fragment.name)!!.requireView().findViewById<T>(id)!!

    fun type(view: View, text: String) = (view as TextView).setText(text)

    fun click(view: View) { view.performClick(); waitUntil { true } }

    /** Text of the latest toast (utilcode's own layout, or a plain toast). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    fun waitToast(text: String) = waitUntil { toast() == text }

    fun login() = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()

    /** Waits until [activity] starts an activity of [type] and returns its intent. */
    fun waitStarted(activity: Activity, type: Class<*>): Intent {
        var started: Intent? = null
        waitUntil {
            started = shadowOf(activity).nextStartedActivity ?: started
            started?.component?.className == type.name
        }
        return started!!
    }

    /** An account made through DataManager as registration step 3 makes it (SMS code from the stand-in). */
    fun registerUser(phone: String, password: String, name: String): Profile =
        DataManager.getInstance().registerWithPhone(mapOf("verification_id" to "v-$phone", "code" to "123456",
            "phone" to phone, "full_name" to name, "password" to password)).blockingFirst().data

    fun loginCode(phone: String, password: String): Int =
        DataManager.getInstance().loginWithPhone(mapOf("phone" to phone, "password" to password)).blockingFirst().code

    fun findText(view: View, text: String): TextView? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
