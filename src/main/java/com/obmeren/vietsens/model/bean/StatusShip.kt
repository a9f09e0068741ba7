/*
 * Pairs a numeric shipping status id with its display name and lets the pair pass through a
 * Parcel.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class StatusShip(val id: Int, val name: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The id goes first and the name second. createFromParcel reads them in the same order, so
        // both sides must change together.
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusShip> = object : Parcelable.Creator<StatusShip> {
            override fun createFromParcel(parcel: Parcel): StatusShip {
                return StatusShip(parcel.readInt(), parcel.readString())
            }

            override fun newArray(size: Int): Array<StatusShip?> {
                return arrayOfNulls(size)
            }
        }
    }
}
