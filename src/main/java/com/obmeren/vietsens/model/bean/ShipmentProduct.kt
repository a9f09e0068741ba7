/*
 * Groups one vendor's cart items with destination ids, shipping price, price and weight totals.
 */
package com.obmeren.vietsens.model.bean

data class ShipmentProduct(
        val item: List<CartProduct>,
        val provinceId: Int?,
        val districtId: Int?,
        var priceShip: Int?,
        val priceTotal: Int,
        val weightTotal: Int,
        val position: Int?,
        val vendorId: String
)
