/*
 * Builds a single Room database when the object is constructed and wraps each user and cart DAO
 * call in a callable Flowable, so the query runs only when something subscribes, on whatever
 * scheduler the caller picks. Write operations emit true once the DAO call returns, and an
 * exception thrown by the DAO reaches the subscriber as an error.
 */
package com.obmeren.vietsens.model.db

import androidx.room.Room

import com.example.demomvpv2.model.db.AppDatabase
import com.obmeren.vietsens.app.App
import com.obmeren.vietsens.app.Const
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.User

import io.reactivex.Flowable
import io.reactivex.internal.operators.flowable.FlowableFromCallable

import java.util.concurrent.Callable

class AppDbHelper : RoomDbHelper {
    private val mAppDatabase: AppDatabase
    override val allUsers: Flowable<List<User>>

    init {
        // App.instance must already be set or the !! throws; a schema version change with no
        // migration drops and recreates the tables, losing stored users and cart items.
        mAppDatabase = Room.databaseBuilder(App.instance!!,
                AppDatabase::class.java, Const.DB_NAME).fallbackToDestructiveMigration().build()
        // The lambda only reads mAppDatabase when the Flowable is subscribed.
        allUsers = Flowable.fromCallable { mAppDatabase.userDao().loadAll() }
    }

    override fun insertUser(user: User): Flowable<Boolean> {
        return Flowable.fromCallable {
            mAppDatabase.userDao().insert(user)
            true
        }
    }

    override fun delete(product: CartProduct): Flowable<Boolean> {
        return Flowable.fromCallable {
            mAppDatabase.cartProductsDao().delete(product)
            true
        }
    }

    override fun insert(product: CartProduct): Flowable<Boolean> {
        return Flowable.fromCallable {
            mAppDatabase.cartProductsDao().insert(product)
            true
        }
    }

    override fun getAll(): Flowable<List<CartProduct>> {
        return Flowable.fromCallable { mAppDatabase.cartProductsDao().getAll() }
    }

    override fun getProductById(id: String): Flowable<CartProduct> {
        return Flowable.fromCallable {
            // If the DAO returns null for an unknown id, RxJava signals a NullPointerException
            // error instead of emitting a value.
            mAppDatabase.cartProductsDao().getProductById(id)
        }
    }

    override fun getCount(): Flowable<Int> {
        return Flowable.fromCallable {
            mAppDatabase.cartProductsDao().getCount()
        }
    }

    override fun deleteAllCart(): Flowable<Boolean> {
        // Building FlowableFromCallable directly defers the call the same way but skips the
        // RxJavaPlugins assembly hook that Flowable.fromCallable applies.
        return FlowableFromCallable(Callable {
            mAppDatabase.cartProductsDao().deleteAllCart()
            true
        })
    }
}
