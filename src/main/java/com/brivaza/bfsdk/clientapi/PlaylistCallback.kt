package com.brivaza.bfsdk.clientapi

import android.os.Handler

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.clientapi.response.PlaylistResponse

import java.io.IOException

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * Adapts an OkHttp callback for the playlist request, posting every outcome through the handler so
 * results reach the caller on the handler's thread.
 */
internal class PlaylistCallback(
    private val handler: Handler,
    private val callback: Callback<PlaylistResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    /**
     * When the call fails, pass the exception to the appropriate callback method.
     */
    override fun onFailure(call: Call, e: IOException) {
        handler.post(NetworkFailureNotifier(e, callback))
    }

    /**
     * When the call succeeds, return a PlaylistResponse in the callback or return an error in the case of failure.
     */
    override fun onResponse(call: Call, response: Response) {
        // The body must be read inside use, before the response closes; the posted task sees only
        // the captured string.
        response.use {
            val body = response.body?.string()
            handler.post(PlaylistBodyTask(body, callback, response, this, response))
        }
    }

    /**
     * Decodes the body into a PlaylistResponse, or reports the API error or the parse error.
     */
    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<PlaylistResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // A body that fails as a PlaylistResponse is tried as an ErrorResponse; a parse error
            // is reported only if both decodes fail.
            val apiError = parseError(body)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                BFLog.error("BFClient", "Response Parse Error from: ${request.url}")
                BFLog.error("BFClient", "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error("BFClient", e.toString())
                // If the exception has no localized message, the raw body is used as the error
                // text.
                callback.onFailure(APIError(BFClient.PARSE_ERROR, e.localizedMessage ?: "Response Parse Error: $body"))
            }
        }
    }

    private fun parseError(body: String): APIError? {
        var error: APIError? = null
        try {
            // The default Json is used here, not the injected one, and every exception is dropped
            // so the result is simply null.
            error = Json.decodeFromString<ErrorResponse>(body).error
        } catch (e: Exception) {
        }
        return error
    }

}
