package com.obmeren.vietsens.app

/**
 * const val values are inlined at each use site.
 */
object Const {
    /**
     * File name of the Room database holding the cart and users.
     */
    const val DB_NAME = "vietsens.db"
}
