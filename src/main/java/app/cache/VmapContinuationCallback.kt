/*
 * Delivers the outcome of one VMAP request to a VmapContainer and resumes the coroutine suspended
 * in refreshVmapAndGetVmap. On success it caches the VMAP, notifies the refresh listener, fires
 * the first-load hook only once, clears isRefreshing, and then resumes with the VMAP. On failure
 * it logs, notifies the listener with the error, clears the flag and resumes with null.
 */
package app.cache

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.vmap.VMAP
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive

class VmapContinuationCallback(private val container: VmapContainer, private val continuation: Continuation<VMAP?>) :
    Callback<VMAP, APIError> {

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
        // Resuming is skipped when the caller's coroutine context is no longer active, so a
        // cancelled caller, which its cancellation has already resumed, is not resumed again.
        if (continuation.context.isActive) {
            continuation.resume(result)
        }
    }

    fun handleError(t: APIError) {
        BFLog.error("Failed to refresh VMAP: ${t.message}")
        try{
        container.onVMAPRefreshed(null,null, t)
        container.isRefreshing = false
        if (continuation.context.isActive) {
            continuation.resume(null)
        }}
        catch(e:Exception){
            // If the listener threw, it is called again with a -1 error built from the original
            // message, so the flag is still cleared and the caller is resumed.
            container.onVMAPRefreshed(null,null, APIError(-1, t.message ?: "Error getting vmap"))
            container.isRefreshing = false
            if (continuation.context.isActive) {
                continuation.resume(null)
            }
        }
    }
}
