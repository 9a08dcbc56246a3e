package com.brivaza.bfsdk.player

/**
 * Forwards every metadata string to the controller's message handler.
 */
class MetadataForwarder internal constructor(
        /**
     * Controller to make calls against
     */
    private val controller: ContentController
) : MetadataListener() {
    override fun onMetadata(metadata: String) {
        controller.onVolarMessage(metadata)
    }
}
