/*
 * Keeps one process-wide BFPlayer: getPlayer returns null until createNewPlayer runs, and each
 * createNewPlayer call replaces the held player with a new one set to the given broadcast.
 */
package com.brivaza.bfcommon

import android.content.Context

import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.player.BFPlayer

object ExternalPlayerHolder {

    private var _player: BFPlayer? = null

    fun getPlayer(): BFPlayer? {
        return _player
    }

     fun createNewPlayer(
        broadcast: BFBroadcast,
        context: Context,
        isMobile: Boolean = true
     ): BFPlayer {
        _player = BFPlayer.newInstance(broadcast, isMobile)
        _player?.setBroadcast(broadcast, context)
        return _player!!
    }
}
