package com.brivaza.bfsdk.player

import com.brivaza.bfsdk.models.enums.PlayerState

/**
 * Passes only the new state to the controller. The old state is dropped.
 */
class PlayerStateForwarder internal constructor(
        /**
     * Controller to make calls against
     */
    private val controller: ContentController
) : StateChangeListener() {
    override fun onStateChange(oldState: PlayerState, newState: PlayerState) {
        controller.setPlayerState(newState)
    }
}
