/*
 * Exercises MyFirebaseMessagingService and the push-related work MainActivity does on resume. A
 * new token must end up stored on the server for the logged-in user. The test reads that value
 * through reflection on the server object. A received message must have its sender, data and
 * notification body written to the log, which the test reads from ShadowLog. Opening MainActivity
 * with a profile must save the default address to Pref, and the failed token lookup must only be
 * logged.
 */
package com.obmeren.vietsens

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.service.MyFirebaseMessagingService
import com.obmeren.vietsens.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class PushTest : ShopTestBase() {

    /** The device token the backend stand-in keeps for a user (it has no read path for it). */
    private fun deviceTokenOf(userId: String): String? {
        // Reads a private field by name through reflection; a wrong name throws
        // NoSuchFieldException.
        fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // The users map is keyed by user id; the !! fails the test if the user is absent.
        val users = server.field("shop")!!.field("users") as Map<*, *>
        return users[userId]!!.field("deviceToken") as String?
    }

    @Test
    fun newTokenIsSentToTheBackendForTheLoggedInUser() {
        val profile = login()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The token carries the profile id, so the polled value is unique to this user.
        service.onNewToken("fcm-token-${profile.id}")
        waitUntil { deviceTokenOf(profile.id!!) == "fcm-token-${profile.id}" }
    }

    @Test
    fun receivedMessageIsLogged() {
        // No login is needed here; the service only logs what it receives.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val message = RemoteMessage.Builder("shop@fcm.googleapis.com").addData("from", "123456789012")
            .addData("order", "DH000001").addData("gcm.n.e", "1").addData("gcm.n.body", "Đơn hàng đã giao").build()
        service.onMessageReceived(message)
        // All log messages are joined so that each check can search the whole log and print it on
        // failure.
        val logged = ShadowLog.getLogs().joinToString("\n") { it.msg }
        assertTrue(logged, logged.contains("From: 123456789012"))
        assertTrue(logged, logged.contains("Message data payload: {order=DH000001}"))
        assertTrue(logged, logged.contains("Message Notification Body: Đơn hàng đã giao"))
    }

    @Test
    fun resumeWithProfileSavesTheDefaultAddressAndTheTokenLookupFailsQuietly() {
        login()
        val address = addAddress("7 Hàng Đào", 1, 102, 10201)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The address is saved as JSON under "address"; the wait ends once Pref has that key.
        waitUntil { Pref.contains("address") }
        val saved = Gson().fromJson(Pref.preferences!!.getString("address", null), Administrative::class.java)
        assertEquals(address._id, saved._id)
        // The failing token lookup is expected to be logged rather than to end the test.
        waitUntil { ShadowLog.getLogs().any { it.msg.contains("getInstanceId failed") } }
    }
}
