package com.brivaza.bfsdk.clientapi

import android.os.Handler

import com.brivaza.bfsdk.access.geo.DraveRoResponse
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse

import java.io.IOException

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * Adapts an OkHttp callback for the geo check request, posting every outcome through the handler
 * so the caller's callback runs on the handler's thread.
 */
internal class DraveRoCallback(
    private val handler: Handler,
    private val callback: Callback<DraveRoResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    /**
     * When the call fails, pass the exception to the appropriate callback method.
     */
    override fun onFailure(call: Call, e: IOException) {
        handler.post(ConnectionFailureNotifier(e, callback))
    }

    /**
     * When the call succeeds, return a DraveRoResponse in the callback or return an error in the case of failure.
     */
    override fun onResponse(call: Call, response: Response) {
        // The body string is taken before use closes the response; the posted task gets only that
        // string and the closed response.
        response.use {
            val body = response.body?.string()
            handler.post(DraveRoBodyTask(body, callback, response, this, response))
        }
    }

    /**
     * Decodes the body into a DraveRoResponse, or reports the API error or the parse error.
     */
    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<DraveRoResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // A body that is not a DraveRoResponse is tried as an ErrorResponse; only when that
            // also fails is a parse error reported.
            val apiError = parseError(body)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                BFLog.error("BFClient", "Response Parse Error from: ${request.url}")
                BFLog.error("BFClient", "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error("BFClient", e.toString())
                // If the exception has no localized message, the raw body is placed in the error
                // text.
                callback.onFailure(APIError(BFClient.PARSE_ERROR, e.localizedMessage ?: "Response Parse Error: $body"))
            }
        }
    }

    private fun parseError(body: String): APIError? {
        var error: APIError? = null
        try {
            // Any decode failure is swallowed here and null returned, which the caller treats as
            // "not an API error".
            error = Json.decodeFromString<ErrorResponse>(body).error
        } catch (e: Exception) {
        }
        return error
    }

}
