/*
 * Describes one order decoded from JSON by Gson and passed between Android components as a
 * Parcelable, with vendor, receiver, prices, status and items.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * The JSON key receiver_phone_number fills phone_number.
 */
@Parcelize
data class Order (
    val _id : String,
    val code : String,
    val vendor : Vendor,
    val full_name : String,
    @SerializedName("receiver_phone_number")
    val phone_number : String,
    val receiver_address : String,
    val receiver_administrative : Administrative,
    val products_price : Int,
    val ship_price : Int,
    val status : StatusShip,
    val createdDate: Date,
    val items : List<OrderItem>
): Parcelable
