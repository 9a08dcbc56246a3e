/*
 * Handles a VMAP request started by refreshVmap, where no coroutine is waiting. On success it
 * caches the VMAP, notifies the container, and fires onFirstVmapLoad only once. It then clears
 * isRefreshing so that a later refreshVmap call can proceed. On failure it logs and notifies the
 * listener with the error, calling it again with a -1 error if the listener throws.
 */
package app.cache

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.vmap.VMAP

class VmapRefreshCallback(private val container: VmapContainer) : Callback<VMAP, APIError> {

    override fun onSuccess(result: VMAP) {
        handleVmap(result)
    }

    override fun onFailure(t: APIError) {
        handleError(t)
    }

    fun handleVmap(result: VMAP) {
        container.vmap = result
        container.onVMAPRefreshed(result, null,null)
        if (!container.hasLoadedFirstVmap) {
            container.onFirstVmapLoad(result)
            container.hasLoadedFirstVmap = true
        }
        container.isRefreshing = false
    }

    fun handleError(t: APIError) {
        BFLog.error("Failed to refresh VMAP: ${t.message}")
        try{
        container.onVMAPRefreshed(null,null, t)
        container.isRefreshing = false}
        catch(e:Exception){
             container.onVMAPRefreshed(null,null, APIError(-1, t.message ?: "Error getting vmap"))
            container.isRefreshing = false
        }
    }
}
