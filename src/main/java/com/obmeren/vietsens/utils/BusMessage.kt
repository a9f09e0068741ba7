package com.obmeren.vietsens.utils

/**
 * A keyed payload; value is nullable.
 */
data class BusMessage<E>(
    val key: String = "",
    val value: E? = null
)
