package com.brivaza.bfandroid

/**
 * Sends the user to buy a broadcast.
 */
interface PayWallRedirect {
    fun redirectPayWall(code: String, broadcastId: Long)
}
