package com.obmeren.vietsens.utils

/**
 * A keyed payload; value is nullable and untyped.
 */
data class BusMessage(
    val key: String = "",
    val value: Any? = null
)
