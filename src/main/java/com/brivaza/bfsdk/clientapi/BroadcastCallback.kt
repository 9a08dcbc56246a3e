/*
 * Turns the result of an OkHttp call into a BroadcastResponse or an APIError for the caller's
 * Callback, always reporting through the supplied Handler. onFailure and onResponse run on
 * OkHttp's thread and only post tasks. The body task receives this instance. Its parseBody tries
 * the expected type first, then an ErrorResponse, and last builds a PARSE_ERROR.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that parses the response into a [BroadcastResponse].
 */
internal class BroadcastCallback(
    private val handler: Handler,
    private val callback: Callback<BroadcastResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        // The IOException is not reported here; the posted task carries it over to the handler's
        // thread.
        handler.post(BroadcastFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // The body is consumed into a string while use still holds the response open; it is
            // null when there is no body.
            val bodyString = it.body?.string()
            handler.post(BroadcastBodyTask(bodyString, callback, it, this, response))
        }
    }

    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<BroadcastResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            val apiError = parseApiError(body)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                BFLog.error("BFClient", "Response Parse Error from: ${request.url}")
                BFLog.error("BFClient", "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error("BFClient", e.toString())
                // The message is localizedMessage when that is present. Only when it is null is
                // the full body appended, as in "Response Parse Error: " followed by the body
                // text.
                callback.onFailure(APIError(BFClient.PARSE_ERROR, e.localizedMessage ?: "Response Parse Error: $body"))
            }
        }
    }

    private fun parseApiError(body: String): APIError? {
        return try {
            Json.decodeFromString<ErrorResponse>(body).error
        } catch (_: Exception) {
            null
        }
    }
}
