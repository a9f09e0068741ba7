/*
 * Pairs a product id with the quantity ordered.
 */
package com.obmeren.vietsens.model.bean

data class ProductOrder(val id: String, val quantity: Int)
