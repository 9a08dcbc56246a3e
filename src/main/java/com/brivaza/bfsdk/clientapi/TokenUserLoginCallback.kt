package com.brivaza.bfsdk.clientapi

import android.os.Handler

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLoginResponse

import java.io.IOException

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * Adapts an OkHttp callback for the token user login request, handing every result to the caller
 * through the handler so the caller's callback never runs on an OkHttp worker thread.
 */
internal class TokenUserLoginCallback(
    private val handler: Handler,
    private val callback: Callback<TokenUserLoginResponse, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    /**
     * When the call fails, pass the exception to the appropriate callback method.
     */
    override fun onFailure(call: Call, e: IOException) {
        handler.post(TokenUserLoginFailureTask(e, callback))
    }

    /**
     * When the call succeeds, return a TokenUserLoginResponse in the callback or return an error in the case of failure.
     */
    override fun onResponse(call: Call, response: Response) {
        // The body is read inside use so the response is closed before the posted task runs; the
        // task must rely on the captured string, not on reading the body again.
        response.use {
            val body = response.body?.string()
            handler.post(TokenUserLoginBodyTask(body, callback, response, this, response))
        }
    }

    /**
     * Decodes the body into a TokenUserLoginResponse, or reports the API error or the parse error.
     */
    fun parseBody(body: String) {
        try {
            val result = json.decodeFromString<TokenUserLoginResponse>(body)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // Fallback when the body is not a TokenUserLoginResponse: a body that decodes as an
            // ErrorResponse is reported as that API error, anything else as a parse error.
            val apiError = parseError(body)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                BFLog.error("BFClient", "Response Parse Error from: ${request.url}")
                BFLog.error("BFClient", "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error("BFClient", e.toString())
                // If the exception has no localized message, the raw body goes into the error text
                // instead.
                callback.onFailure(APIError(BFClient.PARSE_ERROR, e.localizedMessage ?: "Response Parse Error: $body"))
            }
        }
    }

    private fun parseError(body: String): APIError? {
        var error: APIError? = null
        try {
            // This uses the default Json rather than the injected instance, so the ErrorResponse
            // decode may apply other settings than the success decode.
            error = Json.decodeFromString<ErrorResponse>(body).error
        } catch (e: Exception) {
        }
        return error
    }

}
