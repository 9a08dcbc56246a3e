/*
 * Connects an OkHttp call expecting a TokenUserLogOutResponse to a Callback, and sends each result
 * through the given Handler. The network thread only reads the body or catches the failure, then
 * posts a task. The body task gets this instance, so it can reach parseBody, which falls back from
 * the logout shape to ErrorResponse and finally to PARSE_ERROR.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLogOutResponse
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that parses the response into a [TokenUserLogOutResponse].
 */
internal class TokenUserLogOutCallback(
    private val handler: Handler,
    private val callback: Callback<TokenUserLogOutResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        // The failure is carried by a posted task, so the callback sees it on the handler's
        // thread.
        handler.post(TokenUserLogOutFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // string() drains the body before use closes the response; no body means a null
            // string.
            val bodyString = it.body?.string()
            handler.post(TokenUserLogOutBodyTask(bodyString, callback, it, this, response))
        }
    }

    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<TokenUserLogOutResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            val apiError = parseApiError(body)
            if (apiError != null) {
                // The server's error is preferred over a generic PARSE_ERROR whenever the body
                // decodes as an ErrorResponse with a non-null error.
                callback.onFailure(apiError)
            } else {
                BFLog.error("BFClient", "Response Parse Error from: ${request.url}")
                BFLog.error("BFClient", "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error("BFClient", e.toString())
                // The fallback message is "Response Parse Error: " plus the body, used only when
                // localizedMessage is null.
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
