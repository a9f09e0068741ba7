/*
 * Contract for saving and reading the stored profile, where null means none.
 */
package com.obmeren.vietsens.model.prefs

import com.obmeren.vietsens.model.bean.Profile

interface PreferencesHelper {
    fun getProfile(): Profile?
    fun setProfile(profile: Profile?)
}
