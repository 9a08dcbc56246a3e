/*
 * Handles an OkHttp call whose expected reply is a ConcurrencyResponse and hands the outcome to a
 * Callback on the Handler's thread. Transport failures and received bodies each become a posted
 * task. The body task holds this instance, giving it parseBody, which reports success, the
 * server's own APIError, or a PARSE_ERROR built from the decode exception.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ConcurrencyResponse
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that parses the response into a [ConcurrencyResponse].
 */
internal class ConcurrencyCallback(
    private val handler: Handler,
    private val callback: Callback<ConcurrencyResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Posting moves the failure off OkHttp's thread, so callback methods only run where the
        // handler runs.
        handler.post(ConcurrencyFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // Reading the body now, before use closes the response, means the posted task gets
            // plain text, or null when there is no body.
            val bodyString = it.body?.string()
            handler.post(ConcurrencyBodyTask(bodyString, callback, it, this, response))
        }
    }

    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<ConcurrencyResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // A body that is not a ConcurrencyResponse may still be the server's error envelope. A
            // non-null error inside it is passed on unchanged, and nothing is logged.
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
            Json.decodeFromString<ErrorResponse>(body).error
        } catch (_: Exception) {
            null
        }
    }
}
