package app.cache

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.vmap.VMAP
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Contains and caches the VMAP for the loaded Broadcast.
 * Handles notifying observers when [refreshVmap] is called.
 */
abstract class VmapContainer(private val broadcast: BFBroadcast, private val client: BFClient) {

    private val TAG = "VMAPContainer"

    /**
     * Returns the fetched VMAP object, null if not data was present
     */
    var vmap: VMAP? = null
        internal set

    /**
     * Indicates if the VMAP has been fetched at least once
     */
    internal var hasLoadedFirstVmap = false

    /**
     * Guards refreshVmap against overlapping requests; the callbacks reset it when the fetch
     * completes or fails.
     */
    var isRefreshing = false
        internal set

    /**
     * Make the request for the latest VMAP for this [BFBroadcast]
     *
     * If you just want the object, you can use the coroutine method and wait for it instead
     */
    fun refreshVmap() {
        // A second call while a fetch is in flight is dropped, not queued; its observers get the
        // result of the running request.
        if (isRefreshing) {
            return
        }
        isRefreshing = true
        BFLog.debug(TAG,"==== VMAP REFRESH REQUEST ====")
        client.fetchVMAP(broadcast.id, VmapRefreshCallback(this), broadcast.domain)
    }

    /**
     * Refresh the VMAP and return it as a coroutine
     */
    suspend fun refreshVmapAndGetVmap(): VMAP? {
        // Unlike refreshVmap, this does not check isRefreshing, so it always starts a new fetch,
        // even when one is already running.
        return suspendCancellableCoroutine {
            isRefreshing = true
            BFLog.debug(TAG,"==== VMAP REFRESH REQUEST ====")
            client.fetchVMAP(broadcast.id, VmapContinuationCallback(this,it), broadcast.domain)
        }
    }

    /**
     * Notify when VMAP Request returns
     */
    abstract fun onVMAPRefreshed(vmap: VMAP?, code: Int?,error: APIError?)

    /**
     * Notify when the first VMAP request returns
     */
    abstract fun onFirstVmapLoad(vmap: VMAP)

    /**
     * Notify when a VMAP answer could not be parsed
     */
    abstract fun onVMAPFailedParse()
}
