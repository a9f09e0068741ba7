/*
 * Holds a numeric id and a name for one address level and writes them to a Parcel as an int
 * followed by a string.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class ItemAddress(
    val id: Int,
    val name: String
) : Parcelable {

    /**
     * No null marker is written for the object itself, so Administrative embeds it inline and
     * reads it back through CREATOR directly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemAddress> {
        override fun createFromParcel(parcel: Parcel): ItemAddress {
            return ItemAddress(
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ItemAddress?> {
            return arrayOfNulls(size)
        }
    }
}
