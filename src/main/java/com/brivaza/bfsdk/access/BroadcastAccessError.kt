/*
 * Models access failures as a sealed Throwable hierarchy whose cases carry their payloads.
 */
package com.brivaza.bfsdk.access

import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.models.api.BFBroadcast

sealed class BroadcastAccessError: Throwable() {
    data class PresentAlert(val code: BFAlertCode): BroadcastAccessError()
    /**
     * Overriding message makes the custom text Throwable's message too.
     */
    data class PresentAlertWithCustomMessage(val code: BFAlertCode, override val message: String): BroadcastAccessError()
    data class PresentAccessPassPurchaser(val broadcast: BFBroadcast, val code: String?): BroadcastAccessError()
    data class PresentLogin(val domain : String): BroadcastAccessError()
}
