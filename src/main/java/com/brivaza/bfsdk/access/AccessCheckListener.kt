/*
 * Reports an access check's result: a BFPlayer on success, else an error.
 */
package com.brivaza.bfsdk.access

import com.brivaza.bfsdk.player.BFPlayer

abstract class AccessCheckListener {
    abstract fun onAccessSuccessful(player: BFPlayer)

    abstract fun onAccessFailed(accessError: BroadcastAccessError)
}
