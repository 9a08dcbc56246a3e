package com.brivaza.bfsdk.player

import android.widget.ImageView
import telverex.PlayerView

/**
 * Thin wrapper that forwards every overlay request to the player view.
 */
class OverlayController(private val playerView: PlayerView) {
    val poster: ImageView?
        get() = playerView.getPosterImage()

    fun display(message: String?, duration: Int, closeable: Boolean) {
        playerView.showMessage(message, duration, closeable)
    }

    /**
     * Hides controls by refreshing them for the current control type.
     */
    fun hideControls() {
        playerView.refreshControlsForType()
    }

    fun hidePoster() {
        playerView.hidePoster()
    }

    fun isBuffering(value: Boolean) {
        playerView.setBuffering(value)
    }

    fun setPoster(uri: String?) {
        playerView.loadPoster(uri)
    }

    /**
     * The flag chooses whether the seek bar takes focus when controls appear.
     */
    fun showControls(focusSeekBar: Boolean) {
        playerView.setControlsVisible(focusSeekBar)
    }

    fun showPoster() {
        playerView.showPoster()
    }

}
