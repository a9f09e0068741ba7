/*
 * Holds a unit's name and short name and lets the pair travel in an Android Parcel.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class Unit(val name: String?, val shortName: String?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Both nullable strings are written name first. The reader must read them in this order,
        // because a Parcel keeps no field names.
        parcel.writeString(name)
        parcel.writeString(shortName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Unit> = object : Parcelable.Creator<Unit> {
            override fun createFromParcel(parcel: Parcel): Unit {
                return Unit(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Unit?> {
                return arrayOfNulls(size)
            }
        }
    }
}
