/*
 * Plain record for one cart line. Price, quantity and createDate are mutable, and it is not
 * Parcelable.
 */
package com.obmeren.vietsens.model.bean

data class CartProduct(
    val _id: String,
    val name: String,
    val vendorName: String,
    val vendorId: String,
    var price: Int,
    var quantity: Int,
    var createDate: Long,
    val image: String?,
    val district_id: Int?,
    val province_id: Int?,
    val weight: Int
)
