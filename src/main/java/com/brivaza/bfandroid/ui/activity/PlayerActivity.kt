package com.brivaza.bfandroid.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.PLAYER_ACTIVITY_INTENT_TYPE_FROM_NOTIFICATION
import com.brivaza.bfcommon.PLAYER_ACTIVITY_INTENT_TYPE_KEY
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.player.BFPlayer

/**
 * Plays one broadcast full screen: given as JSON by ConstructIntent.toPlayerActivity, or by id from
 * a notification, when it is loaded first.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * This is looked up on each access, so it is null until play has added the fragment.
     */
    private val player: BFPlayer?
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as? BFPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the FragmentManager restores the player fragment, so it is not added
        // again.
        if (savedInstanceState != null) return
        if (intent.getStringExtra(PLAYER_ACTIVITY_INTENT_TYPE_KEY) == PLAYER_ACTIVITY_INTENT_TYPE_FROM_NOTIFICATION) {
            // Notification extras carry the ids as strings; a missing or non-numeric id throws
            // here.
            val broadcastId = intent.getStringExtra("broadcast_id")!!.toLong()
            val siteId = intent.getStringExtra("site_id")!!.toLong()
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.PlayerActivityNotification(broadcastId, siteId))
            // This asks for the broadcast by id on page one. Only the first broadcast returned is
            // played, and an empty result shows an alert.
            val request = BroadcastRequest(page = 1, siteIds = arrayListOf(siteId), id = broadcastId)
            BFApplication.getClientAPIInstance(this).fetchBroadcasts(request, object : Callback<BroadcastResponse, APIError> {
                override fun onSuccess(result: BroadcastResponse) {
                    result.broadcasts.firstOrNull()?.let { play(it, false) }
                        ?: BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadBroadcast)
                }

                override fun onFailure(t: APIError) = BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadBroadcast)
            }, BFApplication.domain)
        } else {
            // This throws if broadcast_key is missing or does not decode.
            val broadcast = BFSerializable.deserialize<BFBroadcast>(intent.getStringExtra("broadcast_key"))!!
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.PlayerActivityNormal(broadcast.id))
            play(broadcast, intent.getBooleanExtra("audio_only_key", false))
        }
    }

    private fun play(broadcast: BFBroadcast, audioOnly: Boolean) {
        val player = BFPlayer.newInstance(broadcast)
        // commitNow attaches the player before startBroadcastWhenReady is called on it.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, player).commitNow()
        player.startBroadcastWhenReady(broadcast, this, withVideo = !audioOnly)
    }

    /**
     * The player gets keys first. A key falls through to the activity if the player does not
     * handle it or if no player is shown.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        player?.dispatchKeyEvent(event) == true || super.dispatchKeyEvent(event)
}
