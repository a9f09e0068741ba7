package com.obmeren.vietsens.model.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obmeren.vietsens.model.bean.User

/**
 * Users in the User table; a null id gets the next row id on insert. UserDao_Impl runs the SQL.
 */
@Dao
interface UserDao {

    /**
     * There is no ORDER BY, so rows come back in SQLite's order.
     */
    @Query("SELECT * FROM User")
    fun loadAll(): List<User>

    /**
     * REPLACE: a user whose id already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)
}
