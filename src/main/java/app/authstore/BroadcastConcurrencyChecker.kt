package app.authstore

import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.ConcurrencyLimits
import com.brivaza.bfsdk.models.enums.ViewerLimit
import com.brivaza.bfsdk.player.OverlayController
import kotlin.coroutines.suspendCoroutine

internal class BroadcastConcurrencyChecker (
    private val client: BFClient,
    private val deviceGUID: String
) : AuthLimitsStore {

    companion object {}

    override suspend fun saveAuthLimits(limits: AppAuthLimits): ViewerLimit {
        return suspendCoroutine { continuation ->
            checkConcurrency(limits, ContinuationCallback(continuation))
        }
    }

    /**
     * Checks again while the broadcast plays; a kicked viewer is told so on the overlay.
     */
    fun sendHeartbeat(limits: AppAuthLimits, overlayController: OverlayController?) {
        checkConcurrency(limits, object : Callback<ViewerLimit, APIError> {
            override fun onSuccess(result: ViewerLimit) {
                if (result == ViewerLimit.ViewerIsKicked) {
                    overlayController?.display(BFAlertCodes.formatErrorMessage(BFAlertCode.tooManyUsersOnAccount), -1, false)
                }
            }

            override fun onFailure(t: APIError) {}
        })
    }

    fun checkConcurrency(
        limits: AppAuthLimits,
        callback: Callback<ViewerLimit, APIError>
    ) {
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
