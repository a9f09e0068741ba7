/*
 * Representative carries a name and a phone number, both possibly null, as a Parcelable. It writes
 * name before phone, and the Parcel constructor reads the two strings back in that same order.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class Representative(
    val name: String?,
    val phone: String?
): Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Representative> {
        override fun createFromParcel(parcel: Parcel): Representative {
            return Representative(parcel)
        }

        override fun newArray(size: Int): Array<Representative?> {
            return arrayOfNulls(size)
        }
    }
}
