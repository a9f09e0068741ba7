package com.example.demomvpv2.model.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.User
import com.obmeren.vietsens.model.db.dao.CartProductsDao
import com.obmeren.vietsens.model.db.dao.UserDao

/**
 * The app's Room database: the cart and the users. Room.databaseBuilder loads AppDatabase_Impl,
 * which is written out by hand in this package (no Room processor in this build).
 */
@Database(entities = [CartProduct::class, User::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Returns the cart DAO. AppDatabase_Impl creates it on the first call and hands back the same
     * instance after that.
     */
    abstract fun cartProductsDao(): CartProductsDao

    /**
     * UserDao follows the same rule: created on the first call, then reused.
     */
    abstract fun userDao(): UserDao
}
