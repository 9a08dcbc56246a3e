/*
 * Turns an OkHttp call for a TokenUserCodeResponse into calls on a Callback on the Handler's
 * thread. onFailure and onResponse run on OkHttp's thread and only post tasks to the handler. The
 * body task receives the text, this instance and the response. decodeSuccess tries
 * TokenUserCodeResponse, then ErrorResponse, then falls back to a PARSE_ERROR APIError.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserCodeResponse
import kotlin.io.use
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class TokenUserCodeCallback(
    private val handler: Handler,
    private val callback: Callback<TokenUserCodeResponse, APIError>,
    private val json: Json,
    private val request: Request,
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        handler.post(TokenUserCodeFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        // The whole body is read into a string inside use, so the response is already closed when
        // the handler runs the task; no body yields null.
        response.use {
            val responseString = response.body?.string()
            handler.post(TokenUserCodeBodyTask(responseString, callback, response, this, response))
        }
    }

    fun decodeSuccess(responseString: String) {
        try {
            // Decoded with the injected Json; a shape mismatch throws and goes to the fallback
            // chain in the catch.
            val obj: TokenUserCodeResponse = json.decodeFromString(responseString)
            callback.onSuccess(obj)
        } catch (e: Exception) {
            // Tries the server's error envelope so a reported error is delivered as that APIError
            // instead of a parse error.
            val apiError = decodeError(responseString)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                BFLog.error("BFClient", "Response Parse Error from: ${request.url}")
                BFLog.error("BFClient", "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error("BFClient", e.toString())

                // The message uses the exception's localized text, falling back to the raw
                // response body.
                val error = APIError(
                    BFClient.PARSE_ERROR,
                    e.localizedMessage ?: "Response Parse Error: $responseString"
                )

                callback.onFailure(error)
            }
        }
    }

    private fun decodeError(responseString: String): APIError? {
        return try {
            // Uses the default Json instance rather than the injected one; any exception yields
            // null.
            val obj: ErrorResponse = Json.decodeFromString(responseString)
            obj.error
        } catch (e: Exception) {
            null
        }
    }

}
