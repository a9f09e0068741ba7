/*
 * Carries a token and an old password through a Parcel as two strings that are expected to be
 * non-null.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class ForgotPassword(
    val token: String,
    val old_password: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(old_password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForgotPassword> {
        override fun createFromParcel(parcel: Parcel): ForgotPassword {
            // Each !! asserts that the string read is non-null. A parcel holding null in either
            // place throws NullPointerException, and no object is built.
            return ForgotPassword(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ForgotPassword?> {
            return arrayOfNulls(size)
        }
    }
}
