/*
 * Bridges an OkHttp call to a Callback for a BFAppConfig and delivers every outcome on the given
 * Handler's thread. Network failures and received bodies are wrapped in tasks and posted. The body
 * task is given this instance, so it can reach parseBody, which decodes the text, falls back to
 * the server's error shape, and otherwise reports PARSE_ERROR.
 */
package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that parses the response into a [BFAppConfig].
 */
internal class AppConfigCallback(
    private val handler: Handler,
    private val callback: Callback<BFAppConfig, APIError>,
    private val json: Json,
    private val request: Request
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        handler.post(AppConfigFailureTask(e, callback))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // string() reads the whole body before use closes the response. A response with no
            // body yields null here.
            val bodyString = it.body?.string()
            handler.post(AppConfigBodyTask(bodyString, callback, it, this, response))
        }
    }

    fun parseBody(body: String) {
        try {
            // If callback.onSuccess itself throws, the catch below handles it the same way as a
            // decode failure.
            val result = json.decodeFromString<BFAppConfig>(body)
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
            // This uses the default Json rather than the injected instance, so the default
            // settings apply. Any exception turns into null, which means a plain parse error.
            Json.decodeFromString<ErrorResponse>(body).error
        } catch (_: Exception) {
            null
        }
    }
}
