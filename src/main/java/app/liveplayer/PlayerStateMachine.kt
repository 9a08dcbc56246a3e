/*
 * Base for player state machines: it holds the player, the VMAP container and the audio-only flag,
 * keeps the state that subclasses update, and declares the callbacks they must implement. The
 * overlay, controls and VMAP getters read through to player and vmapContainer on every call, so
 * they return current values rather than cached copies.
 */
package app.liveplayer

import app.cache.VmapContainer
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.vmap.VMAP
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.OverlayController
import com.brivaza.bfsdk.player.PlayerControls

abstract class PlayerStateMachine(
    protected val player: BFPlayer,
    private val vmapContainer: VmapContainer,
    private val audioOnly: Boolean
) {
    /**
     * Anyone can read these two states, but only subclasses can write them.
     */
    var broadcastStatus: BFBroadcastEnums.Status = BFBroadcastEnums.Status.Unset
        protected set
    var playerState: PlayerState = PlayerState.Unset
        protected set
    protected var isContentComplete = false
    /**
     * Subclasses can read this reason but cannot assign it.
     */
    protected var blockedReason: String? = null
        private set

    abstract fun onReset()
    abstract fun onBroadcastStatusChanged(incomingBroadcastState: BFBroadcastEnums.Status)
    abstract fun onVmapResult(vmap: VMAP?, statusCode: Int?, error: APIError?)
    abstract fun onPlayerStateChanged(incomingPlayerState: PlayerState)
    abstract fun onPlaybackEnded()

    fun getOverlayController(): OverlayController? {
        return player.overlayController
    }

    fun getPlayerControls(): PlayerControls? {
        return player.playerControls
    }

    fun getVmap(): VMAP? {
        return vmapContainer.vmap
    }

    /**
     * Does nothing unless audioOnly is true; otherwise it shows the poster and then the audio-only
     * text.
     */
    protected fun showAudioOnlyOverlay() {
        if (audioOnly) {
            getOverlayController()?.showPoster()
            getOverlayController()?.display("Audio Only", -1, false)
        }
    }
}
