/*
 * Turns the server's concurrency reply into a ViewerLimit for the wrapped callback, which is
 * always answered through onSuccess. A failed request still grants access as ViewerIsNotKicked, so
 * no APIError ever reaches the wrapped callback from this class.
 */
package app.authstore

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ConcurrencyResponse
import com.brivaza.bfsdk.models.enums.ViewerLimit

class ViewerKickCallback(
    private val callback: Callback<ViewerLimit, APIError>
) : Callback<ConcurrencyResponse, APIError> {

    override fun onSuccess(result: ConcurrencyResponse) {
        handleConcurrencyResponse(result)
    }

    override fun onFailure(t: APIError) {
        grantAccessOnFailure(t)
    }

    /**
     * Lets the viewer watch when the concurrency check fails, logging a warning.
     */
    private fun grantAccessOnFailure(
        t: APIError
    ) {
        BFLog.warn("BroadcastConcurrencyCheck", "Concurrency failed. Granting viewer access. ${t.message}")
        callback.onSuccess(ViewerLimit.ViewerIsNotKicked)
    }

    private fun handleConcurrencyResponse(result: ConcurrencyResponse) {
        // Only the kick flag decides the result: true gives ViewerIsKicked, and false gives
        // ViewerIsNotKicked.
        val viewerLimit =
            if (result.kick) ViewerLimit.ViewerIsKicked else ViewerLimit.ViewerIsNotKicked

        BFLog.info("BroadcastConcurrencyCheck", "Concurrency result $viewerLimit")

        callback.onSuccess(viewerLimit)
    }
}
