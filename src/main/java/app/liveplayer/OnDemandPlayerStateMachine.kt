/*
 * Turns player state changes during on-demand playback into overlay updates: the buffering
 * indicator, the poster, and the error and blocked messages. It extends PlayerStateMachine and
 * handles only onPlayerStateChanged, leaving the reset, broadcast-status and VMAP callbacks empty.
 * Each new state is saved in playerState before the overlay reacts. A Blocked state sets a flag
 * that stops all later updates, and onPlaybackEnded stays abstract for subclasses to supply.
 */
package app.liveplayer

import app.cache.VmapContainer
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.vmap.VMAP
import com.brivaza.bfsdk.player.BFPlayer

abstract class OnDemandPlayerStateMachine(
    player: BFPlayer,
    vmapContainer: VmapContainer,
    audioOnly: Boolean
) : PlayerStateMachine(
    player,
    vmapContainer,
    audioOnly
) {
    private val logTag = "OnDemandPlayerStateMachine"
    /**
     * Set only in the Blocked branch and never cleared in this class; onReset is empty, so it does
     * not clear it either.
     */
    private var blocked = false

    /**
     * These callbacks do nothing here, so broadcast status and VMAP results leave the on-demand
     * overlay unchanged.
     */
    override fun onReset() {}
    override fun onBroadcastStatusChanged(incomingBroadcastState: BFBroadcastEnums.Status) {}
    override fun onVmapResult(vmap: VMAP?, statusCode: Int?, error: APIError?) {}

    override fun onPlayerStateChanged(incomingPlayerState: PlayerState) {
        // Once blocked, no further state changes are handled
        if (playerState != incomingPlayerState && !blocked) {
            BFLog.debug(logTag, "==== PLAYER STATE UPDATE ====")
            BFLog.debug(logTag, "From State $playerState -> $incomingPlayerState")
            BFLog.debug(logTag, "==== PLAYER STATE UPDATE ====")
            // The state is stored before the branch runs, so a repeat of the same state fails the
            // inequality check on the next call and is ignored.
            playerState = incomingPlayerState
            when (incomingPlayerState) {
                PlayerState.Unset -> getOverlayController()?.isBuffering(false)
                PlayerState.Buffering -> {
                    // Only Content and NetworkId media show the buffering indicator; other media
                    // types leave the overlay as it is.
                    when (player.mediaType) {
                        BFPlayer.MediaType.Content -> getOverlayController()?.isBuffering(true)
                        BFPlayer.MediaType.NetworkId -> getOverlayController()?.isBuffering(true)
                        else -> { }
                    }
                }
                PlayerState.Playing -> {
                    getOverlayController()?.hidePoster()
                    getOverlayController()?.isBuffering(false)
                    showAudioOnlyOverlay()
                }
                PlayerState.Stalled -> {
                    when (player.mediaType) {
                        BFPlayer.MediaType.Content -> getOverlayController()?.isBuffering(true)
                        BFPlayer.MediaType.NetworkId -> getOverlayController()?.isBuffering(true)
                        else -> {}
                    }
                }
                PlayerState.Complete -> {
                    when (player.mediaType) {
                        BFPlayer.MediaType.Content -> {
                            // This flag makes a later Idle skip onPlaybackEnded: Content Complete
                            // followed by Idle ends playback once, with no second call. NetworkId
                            // instead calls onPlaybackEnded straight away.
                            isContentComplete = true
                            getOverlayController()?.hidePoster()
                            getOverlayController()?.isBuffering(false)
                        }
                        BFPlayer.MediaType.NetworkId -> {
                            onPlaybackEnded()
                            getOverlayController()?.hidePoster()
                            getOverlayController()?.isBuffering(false)
                        }
                        else -> { }
                    }
                }
                PlayerState.Idle -> {
                    // An Idle that arrives before any Content completion ends playback;
                    // isContentComplete is never reset in this class.
                    if (!isContentComplete) {
                        onPlaybackEnded()
                    }
                }
                // Ad playback shows the buffering indicator whatever the media type.
                PlayerState.AdPlaying -> getOverlayController()?.isBuffering(true)
                PlayerState.Error -> {
                    // Falls back to the fixed text when playerInstance or its errorMessage is
                    // null.
                    getOverlayController()?.display(player.playerInstance?.errorMessage ?: "PlayerView Error.\nPlease try again later.", -1, false)
                    getOverlayController()?.isBuffering(false)
                }
                PlayerState.Blocked -> {
                    blocked = true
                    // blockedReason can only be set inside PlayerStateMachine; the fixed text is
                    // used while it is null.
                    getOverlayController()?.display(blockedReason ?: "Sorry, but some regions have been blocked from being able to access this content.", -1, false)
                    getOverlayController()?.isBuffering(false)
                }
                else -> { }
            }
        }
    }

}
