package com.obmeren.vietsens

import android.os.Looper
import butterknife.internal.DebouncingOnClickListener
import com.obmeren.vietsens.model.DataManager
import com.obmeren.vietsens.utils.RxBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer

/**
 * Runs each test against the backend stand-in (one per test JVM, on a free loopback port), with the
 * app's singletons made anew as on a fresh start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTestBase {

    companion object {
        val server: BackendServer by lazy { BackendServer.start(0) }
    }

    @Before
    fun pointAppAtBackend() {
        System.setProperty("vietsens.api.url", server.baseUrl)
        // mInstance is private, so it is cleared by reflection. The field name must match
        // DataManager's.
        DataManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        RxBus.release()
        // ButterKnife ignores clicks until a posted runnable runs; a test that ended before it must not block the next.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }

    /** Idles the main looper until [done] holds (network answers arrive on RxJava's io threads). */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        // The condition is tested before the deadline, so one already met passes even with a
        // timeout of 0. Each round sleeps 20 ms to let the io threads deliver.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
