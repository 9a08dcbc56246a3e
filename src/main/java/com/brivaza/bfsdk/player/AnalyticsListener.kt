package com.brivaza.bfsdk.player

/**
 * Receives download events for segment and playlist files.
 */
abstract class AnalyticsListener {
    abstract fun onTsDownload()
    abstract fun onM3U8Download()
}
