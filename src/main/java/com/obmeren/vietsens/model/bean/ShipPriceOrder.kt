/*
 * Holds one vendor's shipping price and type, defaulting to 0 and "VCN".
 */
package com.obmeren.vietsens.model.bean

data class ShipPriceOrder(var vendorId: String?, val ship_price: Int = 0, val ship_type: String = "VCN")
