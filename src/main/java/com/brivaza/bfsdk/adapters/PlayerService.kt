/*
 * Runs a bound Android service that shows a media playback notification through ExoPlayer's
 * PlayerNotificationManager. Clients bind and receive a PlayerInterfaceStub binder, whose
 * setPlayer resolves an id through PlayerRegistry and hands the resulting ExoPlayer to the
 * notification manager. The notification listener ties the service's lifetime to the notification:
 * posting it promotes the service to the foreground, and cancelling it stops the service.
 * onDestroy detaches the player and invalidates the notification.
 */
package com.brivaza.bfsdk.adapters

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder

import com.brivaza.bfsdk.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

import telverex.PlayerInstance
import telverex.PlayerInterfaceStub
import telverex.PlayerRegistry

class PlayerService : Service() {

    private val tag = "PlayerService"
    /**
     * Holds the last player resolved by setPlayer, so the notification can be pointed at its
     * exoPlayer.
     */
    var playerHolder: PlayerInstance? = null
    private var notificationManager: PlayerNotificationManager? = null

    override fun onCreate() {
        BFLog.debug(tag, "onCreate")
        super.onCreate()
        val notificationListener = object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                BFLog.debug("onNotificationCancelled")
                // Removing the notification ends the service, whether or not the user dismissed
                // it.
                stopSelf()
            }

            override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                BFLog.debug("onNotificationStarted")
                // Runs on each posting, and calling startForeground with the same id keeps the
                // service running while the notification is shown.
                startForeground(notificationId, notification)
            }
        }

        val contentDescriptions = ContentDescriptions()
        // The builder takes a channel id and a string resource for the channel name, while
        // ContentDescriptions supplies the text that is displayed.
        notificationManager = PlayerNotificationManager.Builder(this, R.string.app_name, "Channel ID").setNotificationListener(notificationListener).setMediaDescriptionAdapter(contentDescriptions).build()
        // playerHolder is normally still null here, so the notification starts with no player
        // until setPlayer attaches one.
        notificationManager?.setPlayer(playerHolder?.exoPlayer)
    }

    override fun onBind(intent: Intent): IBinder? {
        BFLog.debug(tag, "onBind")
        return binder
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        BFLog.debug(tag, "onTaskRemoved")
        super.onTaskRemoved(rootIntent)
    }

    override fun onUnbind(intent: Intent): Boolean {
        BFLog.debug(tag, "onUnbind")
        // Returning false means onRebind is not called when clients bind again later.
        return false
    }

    override fun onDestroy() {
        BFLog.debug(tag, "onDestroy")
        notificationManager?.setPlayer(null)
        notificationManager?.invalidate()
    }

    private val binder : PlayerInterfaceStub = object : PlayerInterfaceStub() {
        override fun pause() {}
        override fun stopPlayback() {}

        override fun play() {
            BFLog.debug(this@PlayerService.tag, "dispose")
            this@PlayerService.onDestroy()
        }

        // The argument is a player id, looked up in PlayerRegistry.
        override fun setPlayer(playerId: Int) {
            // a negative id detaches the player from the notification
            BFLog.debug(this@PlayerService.tag, "setPlayer: $playerId")
            if(playerId < 0) {
                this@PlayerService.notificationManager?.setPlayer(null)
            } else {
                this@PlayerService.playerHolder = PlayerRegistry.getPlayer(playerId)
                this@PlayerService.notificationManager?.setPlayer(this@PlayerService.playerHolder?.exoPlayer)
            }
        }
    }

    /**
     * Supplies fixed notification content: the title is always "Broadcast", with no text, tap
     * intent or large icon.
     */
    class ContentDescriptions : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentContentTitle(player: Player): String {
            return "Broadcast"
        }

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            return null
        }

        override fun getCurrentContentText(player: Player): String? {
            return null
        }

        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? {
            return null
        }
    }
}
