package com.obmeren.vietsens.model.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obmeren.vietsens.model.bean.CartProduct

/**
 * Cart rows in the cart_product table, keyed by product _id; CartProductsDao_Impl runs the SQL.
 */
@Dao
interface CartProductsDao {

    /**
     * REPLACE: inserting a product whose _id is already in the cart overwrites that row, quantity
     * included, rather than adding a second row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(product: CartProduct)

    /**
     * The row is matched by its primary key _id alone.
     */
    @Delete
    fun delete(product: CartProduct)

    @Query("DELETE FROM cart_product")
    fun deleteAllCart()

    /**
     * Newest first.
     */
    @Query("SELECT * FROM cart_product order by createDate DESC")
    fun getAll(): List<CartProduct>

    /**
     * Null (despite the type) when no row has this _id.
     */
    @Query("SELECT * FROM cart_product WHERE _id = :_id")
    fun getProductById(_id: String): CartProduct

    /**
     * Counts rows, one per distinct _id, not the sum of their quantities.
     */
    @Query("SELECT COUNT(*) FROM cart_product")
    fun getCount(): Int
}
