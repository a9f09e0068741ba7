/*
 * One order line: a product, its quantity as text, and total.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderItem(
    val _id : String,
    val product : Product,
    val quantity : String,
    val total : Int
): Parcelable
