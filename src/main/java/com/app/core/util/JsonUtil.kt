/*
 * Checks JSON text with org.json and converts between JSON and objects with Gson. Each from parses
 * only after isValid passes, so null, empty or malformed text gives null; each to gives null for a
 * null model.
 */
package com.app.core.util

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Contains utility functions for Json.
 */
object JsonUtil {

    fun isValid(str: String?): Boolean {
        if (str == null || str.isEmpty()) {
            return false
        }
        try {
            // Text is valid if it parses as an object or, failing that, as an array; a bare number
            // fails both.
            JSONObject(str)
        } catch (ex: JSONException) {

            try {
                JSONArray(str)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

    fun toString(json: JSONObject?): String {
        return json?.toString()?:""
    }

    fun <T : String?> T.isJson(): Boolean {
        return JsonUtil.isValid(this)
    }

    /**
     * T::class.java drops type arguments, so generic targets such as lists need the Type overload.
     */
    inline fun <reified T> from(json: String?, gson: Gson = Gson()): T? {
        return if (isValid(json)) {
            gson.fromJson(json, T::class.java)
        } else null
    }

    fun <T> from(json: String?, type: Type, gson: Gson = Gson()): T? {
        return if (isValid(json)) {
            gson.fromJson<T>(json, type)
        } else null
    }

    fun <T> to(model: T?, gson: Gson = Gson()): String? {
        return if (model != null) {
            gson.toJson(model)
        } else null
    }

    fun <T> to(model: T?, type: Type, gson: Gson = Gson()): String? {
        return if (model != null) {
            gson.toJson(model, type)
        } else null
    }
}
