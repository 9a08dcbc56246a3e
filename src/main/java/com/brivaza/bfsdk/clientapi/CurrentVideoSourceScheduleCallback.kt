/*
 * Receives an OkHttp result meant to be a CurrentVideoSourceScheduleResponse and reports it to a
 * Callback, with each report posted to the supplied Handler. Both OkHttp entry points only wrap
 * their data in a task. The body task gets this instance along with the text, so parseBody can be
 * reached from it; parseBody decides between success, the server's APIError, and PARSE_ERROR.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.CurrentVideoSourceScheduleResponse
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that parses the response into a [CurrentVideoSourceScheduleResponse].
 */
internal class CurrentVideoSourceScheduleCallback(
    private val handler: Handler,
    private val callback: Callback<CurrentVideoSourceScheduleResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        // This runs on OkHttp's thread, so the exception is posted instead of being handed
        // straight to callback.
        handler.post(CurrentVideoSourceScheduleFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // The whole body is read into memory here; if the body is absent, null is passed on.
            val bodyString = it.body?.string()
            handler.post(CurrentVideoSourceScheduleBodyTask(bodyString, callback, it, this, response))
        }
    }

    fun parseBody(body: String) {
        try {
            // Decoding uses the injected json settings. Any exception, including one thrown from
            // onSuccess, falls to the catch.
            val result = json.decodeFromString<CurrentVideoSourceScheduleResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            val apiError = parseApiError(body)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                BFLog.error("BFClient", "Response Parse Error from: ${request.url}")
                BFLog.error("BFClient", "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error("BFClient", e.toString())
                callback.onFailure(APIError(BFClient.PARSE_ERROR, e.localizedMessage ?: "Response Parse Error: $body"))
            }
        }
    }

    private fun parseApiError(body: String): APIError? {
        return try {
            // Uses the default Json, not the injected one; a body missing the error shape, or with
            // a null error, gives null.
            Json.decodeFromString<ErrorResponse>(body).error
        } catch (_: Exception) {
            null
        }
    }
}
