package com.brivaza.bfsdk.player

/**
 * Forwards every metadata string to the controller's message handler.
 */
class MetadataForwarder internal constructor(
        /**
     * Controller to make calls against
     */
    private val player: ContentController
) : MetadataListener() {
    override fun onMetadata(metadata: String) {
        player.onVolarMessage(metadata)
    }
}
