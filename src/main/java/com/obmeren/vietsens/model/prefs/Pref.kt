package com.obmeren.vietsens.model.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.obmeren.vietsens.app.App

/**
 * Key-value store for plain values such as the chosen delivery address; each value is kept as its
 * Gson JSON text, so readers get it back with getString and Gson.
 */
object Pref {
    private const val SHAREDPREFERENCES_NAME = "pref"

    /**
     * Null until App has been created.
     */
    @get:JvmName("preferences")
    val preferences: SharedPreferences?
        get() = App.instance?.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences? = preferences

    fun put(key: String, value: Any) {
        // Strings too go through Gson and are stored quoted, so every key must be read back with
        // Gson. Nothing is written while App does not exist.
        preferences?.edit()?.putString(key, Gson().toJson(value))?.apply()
    }

    fun contains(key: String): Boolean {
        // False rather than an error while App does not exist yet.
        return preferences?.contains(key) ?: false
    }
}
