package com.brivaza.bfsdk.player

/**
 * Receives a request to enter fullscreen.
 */
abstract class FullscreenListener {
    abstract fun onFullscreen()
}
