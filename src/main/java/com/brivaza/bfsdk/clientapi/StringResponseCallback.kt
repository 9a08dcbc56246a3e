/*
 * Bridges OkHttp to a string callback and reposts outcomes to the handler's thread: transport
 * failures become APIError code -1, and the body text is delivered.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/**
 * A callback that handles the response from the CMS API
 * and delivers the response to the callback.
 */
internal class StringResponseCallback(
    private val handler: Handler,
    private val callback: Callback<String, APIError>
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        BFLog.warn(BFClient.TAG, e.message)
        handler.post {
            callback.onFailure(APIError(-1, e.message.toString()))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // Read before posting because the response is closed when use returns; a missing body
            // is delivered as the text "Empty body".
            response.body?.string().also {
                handler.post {
                    callback.onSuccess(it ?: "Empty body")
                }
            }
        }
    }
}
