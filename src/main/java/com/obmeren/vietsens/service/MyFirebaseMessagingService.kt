/*
 * Handles Firebase Cloud Messaging callbacks for the app. Incoming messages are only logged, with
 * their sender, data payload and any notification body. A new registration token is passed to
 * BackgroundResponse through updateDeviceInfo. sendNotification builds a notification that opens
 * MainActivity, and on Android O and later it first makes sure the notification's channel exists.
 */
package com.obmeren.vietsens.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obmeren.vietsens.R
import com.obmeren.vietsens.backgound.BackgroundResponse
import com.obmeren.vietsens.ui.main.MainActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Nothing is shown to the user here; the message only goes to the log.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        LogUtils.d("From: " + remoteMessage.from)

        LogUtils.d("Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            LogUtils.d("Message Notification Body: " + it.body)
        }
    }


    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)
    }

    private fun handleNow() {

    }

    private fun sendRegistrationToServer(token: String) {
        val response = BackgroundResponse()
        response.updateDeviceInfo(token)
    }


    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP closes any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.logotron225)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel that already exists with these values does nothing, so doing this
            // before every notification is harmless.
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
