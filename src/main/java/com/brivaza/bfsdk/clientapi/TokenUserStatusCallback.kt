/*
 * Routes the reply of an OkHttp call, expected as a TokenUserStatusResponse, to a Callback, always
 * by posting to the supplied Handler. Failures and bodies are wrapped in tasks on OkHttp's thread.
 * The body task receives this instance and so has access to parseBody, which tries the status
 * shape, then the server's error envelope, and then logs and reports PARSE_ERROR.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserStatusResponse
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that parses the response into a [TokenUserStatusResponse].
 */
internal class TokenUserStatusCallback(
    private val handler: Handler,
    private val callback: Callback<TokenUserStatusResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Nothing is reported on OkHttp's thread; the IOException travels in the posted task.
        handler.post(TokenUserStatusFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // The body text is captured while the response is still open, because use closes it on
            // exit. The text is null if there is no body.
            val bodyString = it.body?.string()
            handler.post(TokenUserStatusBodyTask(bodyString, callback, it, this, response))
        }
    }

    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<TokenUserStatusResponse>(body)
            // Should onSuccess throw, that exception is caught below and may lead to a second
            // report through onFailure.
            callback.onSuccess(result)
        } catch (e: Exception) {
            val apiError = parseApiError(body)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                // The three log lines give the request URL, the exception message or a
                // placeholder, and the exception's string form.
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
