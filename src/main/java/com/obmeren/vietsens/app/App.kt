package com.obmeren.vietsens.app

import android.app.Activity
import android.app.Application
import com.blankj.utilcode.util.Utils
import com.google.firebase.FirebaseApp
import java.util.HashSet

/**
 * The Application: holds the running instance for code without a Context, keeps the open
 * activities that SimpleActivity registers, and sets up the libraries used from the start.
 */
class App : Application() {

    /**
     * Holds each activity from addActivity until removeActivity. If removeActivity is never
     * called, the activity stays referenced.
     */
    private val allActivities: MutableSet<Activity> = HashSet()

    companion object {
        /**
         * Null until onCreate has run.
         */
        @get:JvmName("instance")
        var instance: App? = null
            private set

        // The property getter is named instance() on the JVM, so it does not clash with this
        // function's getInstance() signature.
        fun getInstance(): App? = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so code that runs later in this method can already read instance.
        instance = this
        // utilcode's ToastUtils, KeyboardUtils and LogUtils read the application set here.
        Utils.init(this)
        FirebaseApp.initializeApp(this)
    }

    fun addActivity(act: Activity) {
        allActivities.add(act)
    }

    fun removeActivity(act: Activity) {
        allActivities.remove(act)
    }
}
