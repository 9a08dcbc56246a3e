package com.brivaza.bfsdk.player

import telverex.AdsController
import telverex.PlayerInstance
import telverex.PlayerInterface
import telverex.PlayerView

class PlayerControls(
    private val playerInstance: PlayerInstance,
    private val playerView: PlayerView,
    private val playerService: PlayerInterface?
) {
    /**
     * Ads currently playing. Pause, play, stop and view switches are forwarded to each of them.
     */
    private val playingAds: MutableList<AdsController> = ArrayList()

    /**
     * Accepts null; removing an ad that is absent leaves the list as it was.
     */
    fun _finishedAd(ad: AdsController?) {
        playingAds.remove(ad)
    }

    fun _playingAd(ad: AdsController) {
        playingAds.add(ad)
    }

    fun disableControls() {
        playerView.disableControls()
    }

    /**
     * Blocks seeking in the player and on the control bar, and stops the service's playback.
     */
    fun disableSeeking() {
        playerInstance.disableSeeking()

        playerView.disableSeeking()

        playerService?.stopPlayback()
    }

    fun enableControls() {
        playerView.enableControls()
    }

    /**
     * Allows seeking in the player and on the control bar again, and pauses the service.
     */
    fun enableSeeking() {
        playerInstance.enableSeeking()

        playerView.enableSeeking()

        playerService?.pause()
    }

    fun fastForward() {
        playerInstance.fastForward()
    }

    val isPlaying: Boolean
        get() = playerInstance.isPlaying
    
    fun pause() {
        // Ads are paused before the content so both stop together.
        for (i in playingAds.indices) { playingAds[i].pauseAds() }
        playerInstance.pause()
    }
    
    fun play() {
        for (i in playingAds.indices) { playingAds[i].resumeAds() }
        playerInstance.play()
    }

    /**
     * Undoes the rates set by setPlayerSeekRate once a held key is released.
     */
    fun resetPlayerSeekRate() {
        playerInstance.resetControlDispatcher()
    }
    
    fun rewind() {
        playerInstance.rewind()
    }
    
    fun seekTo(position: Long) {
        playerInstance.seekTo(position)
    }
    
    /**
     * The live position is reached by seeking to the start.
     */
    fun seekToLive() {
        playerInstance.seekToStart()
    }
    
    fun setControlType(type: ControlType) {
        playerView.setControlType(type)
    }

    /**
     * Offsets are in milliseconds. InputHandler passes multiples of 30000.
     */
    fun setPlayerSeekRate(forwards: Long, backwards: Long) {
        playerInstance.setSeekOffsets(forwards, backwards)
    }
    
    fun stop() {
        // Ads are reset before content stops.
        for (i in playingAds.indices) { playingAds[i].reset() }
        playerInstance.stop()
    }

    fun switchToView() {
        for (i in playingAds.indices) { playingAds[i].resumeAds() }
    }

}
