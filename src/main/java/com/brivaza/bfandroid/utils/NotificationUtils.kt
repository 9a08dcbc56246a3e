/*
 * Wraps a context to post a high-importance notification that opens the player for a given site
 * and broadcast. Constructing the wrapper registers the notification channel on Android O and
 * later, so notifyPlayerActivity can post to CHANNEL_ID straight away. The manager getter looks up
 * the system service once and caches it. Every post uses the same notification id, so a new
 * broadcast notification replaces the one already shown.
 */
package com.brivaza.bfandroid.utils

import android.app.Notification
import com.brivaza.bfcommon.PLAYER_ACTIVITY_INTENT_TYPE_FROM_NOTIFICATION
import com.brivaza.bfcommon.PLAYER_ACTIVITY_INTENT_TYPE_KEY
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.PlayerActivity

class NotificationUtils(base: Context?) : ContextWrapper(base) {
    private var mManager: NotificationManager? = null

    init {
        // Runs at construction so the channel exists before any notification is posted to
        // CHANNEL_ID.
        createChannels()
    }

    private fun createChannels() {
        // Channels exist only from Android O; on older versions there is nothing to register.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.lightColor = Color.WHITE
        // Private visibility hides the title and text on a secure lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        manager?.createNotificationChannel(channel)
    }

    val manager: NotificationManager?
        get() {
            if (mManager == null) {
                // The result stays cached after the first successful lookup; if the service comes
                // back null, the next access tries again.
                mManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            }
            return mManager
        }

    fun notifyPlayerActivity(title: String?, description: String?, siteId: String, broadcastId: String) {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("site_id", siteId)
        intent.putExtra("broadcast_id", broadcastId)
        intent.putExtra(PLAYER_ACTIVITY_INTENT_TYPE_KEY, PLAYER_ACTIVITY_INTENT_TYPE_FROM_NOTIFICATION)

        val stackBuilder = TaskStackBuilder.create(this)
        // Adds PlayerActivity's declared parent activities under it, so Back from the opened
        // player returns into the app.
        stackBuilder.addNextIntentWithParentStack(intent)
        var pendingIntent: PendingIntent?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras with the newest site and broadcast ids.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
        notification.setContentIntent(pendingIntent)
        notification.setContentTitle(title)
        notification.setContentText(description)
        notification.setSmallIcon(R.drawable.notification)
        // The fixed id makes each call replace the previous broadcast notification.
        NotificationManagerCompat.from(this).notify(BROADCAST_NOTIFY_ID, notification.build())
    }

    companion object {
        const val CHANNEL_ID = "com.brivaza.fyntv"
        const val CHANNEL_NAME = "Live Broadcasts"
        const val BROADCAST_NOTIFY_ID = 100
    }
}
