package com.brivaza.bfsdk.player

/**
 * Told when playback starts or stops.
 */
abstract class PlayStateChangeListener {
    abstract fun onPlayStateChange(playing: Boolean);
}
