/*
 * Holds one review's id, text, rating, creation date and author profile, and flattens it into a
 * Parcel and back.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class UserReview(
        val _id: String?,
        val content: String?,
        val rating: Float?,
        val create_date: Date?,
        val user: Profile?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(content)
        // A 1 or 0 marker comes before the rating, so null can be told apart from a value. 4.5
        // writes 1 then 4.5, and null writes only 0.
        if (rating != null) {
            parcel.writeInt(1)
            parcel.writeFloat(rating)
        }
        else {
            parcel.writeInt(0)
        }
        // The date is written as a Serializable object, which can also carry null.
        parcel.writeSerializable(create_date)
        if (user != null) {
            parcel.writeInt(1)
            // The profile is nested through its own writer. createFromParcel relies on
            // Profile.CREATOR reading back exactly what this writes.
            user.writeToParcel(parcel, 0)
        }
        else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserReview> = object : Parcelable.Creator<UserReview> {
            override fun createFromParcel(`in`: Parcel): UserReview {
                // Arguments are read in write order. Each marker decides whether the value after
                // it is read at all.
                return UserReview(
                        `in`.readString(),
                        `in`.readString(),
                        if (`in`.readInt() != 0) `in`.readFloat() else null,
                        `in`.readSerializable() as Date?,
                        if (`in`.readInt() != 0) Profile.CREATOR.createFromParcel(`in`) else null
                )
            }

            override fun newArray(size: Int): Array<UserReview?> {
                return arrayOfNulls(size)
            }
        }
    }
}
