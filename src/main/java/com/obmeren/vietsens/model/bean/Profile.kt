/*
 * Profile holds a user's account details, including a token, as a Parcelable. Gson maps the JSON
 * key "dob" onto the Date field. writeToParcel writes the seven strings and the date in
 * declaration order, and the Parcel constructor reads them back in that exact order. All fields
 * are nullable vars, so any of them may be unset.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Profile(
    var id: String?,
    var full_name: String?,
    var phone: String?,
    var avatar: String?,
    var email: String?,
    var address: String?,
    @SerializedName("dob")
    var dob: Date?,
    var token: String?
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Date?,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(full_name)
        parcel.writeString(phone)
        parcel.writeString(avatar)
        parcel.writeString(email)
        parcel.writeString(address)
        // The Date travels as a Serializable instead of a string. The constructor casts
        // readSerializable back to Date?, which lets a null date round-trip.
        parcel.writeSerializable(dob)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel): Profile {
            return Profile(parcel)
        }

        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }
}
