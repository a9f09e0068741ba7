/*
 * Holds one saved address, with province, district and ward as nested ItemAddress values, and
 * sends it through an Android Parcel. A Parcel stores no field names, so writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class Administrative(
    val _id: String?,
    val province: ItemAddress,
    val district: ItemAddress,
    val ward: ItemAddress,
    val phone_number: String?,
    val street: String?,
    val full_name: String?,
    var default:Boolean? = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        // Each ItemAddress is written inline with no null marker, so the reader rebuilds all three
        // by calling ItemAddress.CREATOR directly, in the same order.
        province.writeToParcel(parcel, 0)
        district.writeToParcel(parcel, 0)
        ward.writeToParcel(parcel, 0)
        parcel.writeString(phone_number)
        parcel.writeString(street)
        parcel.writeString(full_name)
        // Nullable flag: presence marker followed by the value
        val default = this.default
        // For example, true is written as the ints 1, 1; false as 1, 0; and null as a single 0.
        if (default != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (default) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Administrative> {
        override fun createFromParcel(parcel: Parcel): Administrative {
            // The last argument reads the presence int first and reads a second int only when the
            // first is nonzero, which matches the one or two ints written for default.
            return Administrative(
                parcel.readString(),
                ItemAddress.CREATOR.createFromParcel(parcel),
                ItemAddress.CREATOR.createFromParcel(parcel),
                ItemAddress.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<Administrative?> {
            return arrayOfNulls(size)
        }
    }
}
