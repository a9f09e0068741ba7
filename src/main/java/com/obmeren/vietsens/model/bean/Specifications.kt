/*
 * Carries parallel lists of specification keys and values and lets them pass through an Android
 * Parcel.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class Specifications(val keys: List<String>?, val values: List<String>?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keys are written before values, and createFromParcel reads them back in that same order.
        // A null list comes back as null.
        parcel.writeStringList(this.keys)
        parcel.writeStringList(this.values)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Specifications> = object : Parcelable.Creator<Specifications> {
            override fun createFromParcel(parcel: Parcel): Specifications {
                return Specifications(parcel.createStringArrayList(), parcel.createStringArrayList())
            }
            override fun newArray(size: Int): Array<Specifications?> {
                return arrayOfNulls(size)
            }
        }
    }

}
