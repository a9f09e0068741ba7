/*
 * Holds a category's id, name and parent reference and sends them through a Parcel as three
 * nullable strings.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

data class Category(
    val _id: String?,
    val name: String?,
    val parent: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeString(parent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            // The order here must match writeToParcel: _id, then name, then parent. A null string
            // that was written comes back as null.
            return Category(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
