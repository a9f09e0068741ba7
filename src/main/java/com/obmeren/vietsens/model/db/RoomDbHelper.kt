/*
 * Declares the user and cart-product database operations, each returned as a Flowable so that the
 * caller decides when the work runs and on which thread.
 */
package com.obmeren.vietsens.model.db

import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.User

import io.reactivex.Flowable

interface RoomDbHelper {
    val allUsers: Flowable<List<User>>
    fun insertUser(user: User): Flowable<Boolean>
    fun delete(product: CartProduct): Flowable<Boolean>
    fun insert(product: CartProduct): Flowable<Boolean>
    fun deleteAllCart(): Flowable<Boolean>

    fun getAll(): Flowable<List<CartProduct>>
    fun getProductById(id: String): Flowable<CartProduct>
    fun getCount(): Flowable<Int>
}
