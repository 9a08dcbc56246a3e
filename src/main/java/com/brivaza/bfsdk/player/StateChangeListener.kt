package com.brivaza.bfsdk.player

import com.brivaza.bfsdk.models.enums.PlayerState

/**
 * Told of each change, with both the old and the new state.
 */
abstract class StateChangeListener {
    abstract fun onStateChange(oldState: PlayerState, newState: PlayerState)
}
