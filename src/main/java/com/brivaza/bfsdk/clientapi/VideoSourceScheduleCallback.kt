/*
 * Takes an OkHttp call expected to return a VideoSourceScheduleResponse and reports its outcome to
 * a Callback on the Handler's thread. The OkHttp methods only post tasks, one for a failure and
 * one for a body. The body task holds this instance, which gives it parseBody; parseBody yields
 * success, the server's own APIError, or a logged PARSE_ERROR.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.clientapi.response.VideoSourceScheduleResponse
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that parses the response into a [VideoSourceScheduleResponse].
 */
internal class VideoSourceScheduleCallback(
    private val handler: Handler,
    private val callback: Callback<VideoSourceScheduleResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Posting keeps every callback invocation on the handler's thread, including the ones for
        // network failures.
        handler.post(VideoSourceScheduleFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // string() reads the body completely before use releases the response. A missing body
            // is forwarded as null.
            val bodyString = it.body?.string()
            handler.post(VideoSourceScheduleBodyTask(bodyString, callback, it, this, response))
        }
    }

    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<VideoSourceScheduleResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // When the expected shape fails, the same text is tried as an ErrorResponse. Only a
            // non-null error from it avoids the logged PARSE_ERROR path.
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
            // Runs with the default Json settings rather than the injected instance, and turns any
            // exception into null.
            Json.decodeFromString<ErrorResponse>(body).error
        } catch (_: Exception) {
            null
        }
    }
}
