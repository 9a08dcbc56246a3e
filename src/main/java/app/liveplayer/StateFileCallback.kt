/*
 * Sends the result of a state-file HTTP request to the LivePlayerStateMachine on the Handler's
 * thread. OkHttp callbacks only post work to the handler, so the owner is changed only from that
 * thread. A 200 body is parsed into a broadcast status and clears inStateRecovery. A network
 * failure, 404 or 403 calls onStateFileFailed.
 */
package app.liveplayer

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class StateFileCallback internal constructor(
    private val handler: Handler,
    private val owner: LivePlayerStateMachine,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        handler.post { handleFailure(owner) }
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // The body must be read here inside use, because the response is closed before the
            // posted block runs; after that the block reads only the status code.
            val body = response.body?.string() ?: ""
            handler.post { handleResponse(response, owner, body) }
        }
    }

    private fun handleFailure(owner: LivePlayerStateMachine) {
        BFLog.debug(LivePlayerStateMachine.getTag(owner), "attemptToUpdateStateFile onError")
        owner.onStateFileFailed()
    }

    private fun handleResponse(response: Response, owner: LivePlayerStateMachine, body: String) {
        if (response.code == 200) {
            val status = owner.parseBroadcastStatus(body)
            owner.onBroadcastStatusChanged(status)
            owner.inStateRecovery = false
        } else if (response.code == 404 || response.code == 403) {
            BFLog.debug(LivePlayerStateMachine.getTag(owner), "attemptToUpdateStateFile onSuccess NOT_FOUND or FORBIDDEN")
            owner.onStateFileFailed()
        }
    }
}
