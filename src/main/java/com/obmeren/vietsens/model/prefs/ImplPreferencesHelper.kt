/*
 * Persists the current user Profile in a private SharedPreferences file as a Gson JSON string
 * under a single key. setProfile writes or removes that key, and getProfile parses it back. A
 * missing or empty value yields null, which lets callers treat "no profile" and "logged out" the
 * same way.
 */
package com.obmeren.vietsens.model.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.obmeren.vietsens.app.App
import com.obmeren.vietsens.model.bean.Profile

class ImplPreferencesHelper : PreferencesHelper {

    companion object {
        private const val SHAREDPREFERENCES_NAME = "my_sp"
        private const val SP_PROFILE = "profile"
    }

    /**
     * Needs App.instance to be set before the first construction, or the !! throws a
     * NullPointerException.
     */
    private val mSPrefs: SharedPreferences = App.instance!!.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun getProfile(): Profile? {
        // The empty-string default turns a missing key into the null branch below.
        val profile = mSPrefs.getString(SP_PROFILE, "")
        return if (profile == null || profile.isEmpty()) {
            null
        } else Gson().fromJson(profile, Profile::class.java)

    }

    override fun setProfile(profile: Profile?) {
        // Removing the key makes a later getProfile return null. apply() updates the in-memory
        // copy at once and writes to disk in the background.
        if (profile == null)
            mSPrefs.edit().remove(SP_PROFILE).apply()
        else
            mSPrefs.edit().putString(SP_PROFILE, Gson().toJson(profile)).apply()
    }
}
