/*
 * Handles Firebase Cloud Messaging messages. A message with a notification payload is shown as a
 * system notification that opens MainActivity, and a local "push" broadcast is then sent so in-app
 * receivers can react. Messages without a notification payload are ignored. On Android O and later
 * the high-importance channel is registered before each notification is posted.
 */
package mvg.dragonmoney.app.shared

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.presentation.ui.main.MainActivity

class NotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.notification?.let {
            handleNow(it)
            val broadcastIntent = Intent("push")
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    private fun handleNow(notification: RemoteMessage.Notification) {
        // Long.getLong reads a JVM system property with this name and defaults to 0, so unless
        // that property is set every notification gets id 0 and replaces the previous one.
        val id =
            java.lang.Long.getLong(NOTIFICATION_ID, 0)?.toInt()

        val intent = Intent(applicationContext, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK discards the app's existing task, so a tap starts
        // MainActivity in a fresh task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        intent.putExtra(NOTIFICATION_ID, id)

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = notification.title
        val content = notification.body

        // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent
        // whose extras are overwritten by the latest intent.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_short_logo)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        // PRIORITY_MAX only affects devices below Android O; from O on, the channel's
        // IMPORTANCE_HIGH decides how the notification is shown.
        builder.priority = Notification.PRIORITY_MAX
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL)
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        id?.let { notificationManager.notify(it, builder.build()) }
    }

    companion object {
        const val NOTIFICATION_ID = "appName_notification_id"
        const val NOTIFICATION_CHANNEL = "appName_channel_01"
        const val NOTIFICATION_NAME = "appName"
    }
}
