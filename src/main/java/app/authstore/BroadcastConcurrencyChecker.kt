/*
 * Checks whether this device may keep watching a broadcast, given an AppAuthLimits. saveAuthLimits
 * suspends the caller until checkConcurrency reports a ViewerLimit through a ContinuationCallback.
 * sendHeartbeat runs the same check with a PlayerApiCallback instead. Counts of -1 or 0 are
 * answered at once; any other count goes to the server through client.fetchConcurrencyStatus, and
 * ViewerKickCallback turns its reply into a ViewerLimit.
 */
package app.authstore

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.ConcurrencyLimits
import com.brivaza.bfsdk.models.enums.ViewerLimit
import com.brivaza.bfsdk.player.OverlayController
import com.brivaza.bfsdk.player.PlayerApiCallback
import kotlin.coroutines.suspendCoroutine

internal class BroadcastConcurrencyChecker (
    private val client: BFClient,
    private val deviceGUID: String
) : AuthLimitsStore {

    companion object {}

    override suspend fun saveAuthLimits(limits: AppAuthLimits): ViewerLimit {
        // Bridges the callback API into a coroutine; the callback must answer exactly once, since
        // suspendCoroutine throws if it is resumed twice.
        return suspendCoroutine { continuation ->
            checkConcurrency(limits, ContinuationCallback(continuation))
        }
    }

    /**
     * The heartbeat while the broadcast plays: checks again, which keeps the viewer's seat, as
     * AuthLimitsCallback does.
     */
    fun sendHeartbeat(limits: AppAuthLimits, overlayController: OverlayController?) {
        checkConcurrency(limits, PlayerApiCallback())
    }

    fun checkConcurrency(
        limits: AppAuthLimits,
        callback: Callback<ViewerLimit, APIError>
    ) {
        // -1 means no cap and 0 means nobody may watch, and both skip the network. Any other
        // value, such as 3 or even -2, is sent to the server.
        if (limits.concurrentViewers == -1L) {
            callback.onSuccess(ViewerLimit.UnlimitedConcurrentViewersAllowed)
            return
        } else if (limits.concurrentViewers == 0L) {
            callback.onSuccess(ViewerLimit.NoViewersAllowed)
            return
        }

        val concurrencyLimits = ConcurrencyLimits(
            limits.orderNumber,
            limits.serviceUrl,
            limits.signature,
            limits.concurrentViewers,
            limits.timeout,
            limits.heartbeatInterval,
            deviceGUID
        )

        BFLog.info("BroadcastConcurrencyCheck", "Checking concurrency")

        client.fetchConcurrencyStatus(
            concurrencyLimits,
            ViewerKickCallback(callback)
        )
    }
}
