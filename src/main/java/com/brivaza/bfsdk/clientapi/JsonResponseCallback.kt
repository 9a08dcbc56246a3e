package com.brivaza.bfsdk.clientapi

import android.os.Handler
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import java.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * A callback that handles the response from the CMS API
 * and delivers the response to the callback.
 *
 * @param T The type of the response.
 * @property handler The handler to use for delivering the response.
 * @property callback The callback to deliver the response to.
 * @property json The json serializer to use for parsing the response.
 * @property request The request the response belongs to.
 * @property deserializer The serializer for the response type.
 */
internal class JsonResponseCallback<T>(
    private val handler: Handler,
    private val callback: Callback<T, APIError>,
    private val json: Json,
    private val request: Request,
    private val deserializer: KSerializer<T>
) : okhttp3.Callback {

    /**
     * Network failures are delivered on the handler's thread, usually the main looper.
     */
    override fun onFailure(call: Call, e: IOException) {
        handler.post(
            NetworkFailureNotifier(
                e,
                callback
            )
        )
    }

    /**
     * The body is read fully on the OkHttp thread before use closes the response; only the parsing
     * and callback run on the handler.
     */
    override fun onResponse(call: Call, response: Response) {
        response.use {
            response.body?.string().run {
                handler.post(JsonBodyTask(this, callback, response, this@JsonResponseCallback, response))
            }
        }
    }

    fun parseBody(body: String) {

        // A failed decode into T is retried as an error envelope before being reported as
        // PARSE_ERROR.
        try {
            json.decodeFromString(deserializer, body).let {
                callback.onSuccess(it)
            }
        } catch (e: Exception) {

            val apiError = parseApiError(body)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                BFLog.error(BFClient.TAG, "Response Parse Error from: ${request.url}")
                BFLog.error(BFClient.TAG, "PARSE_ERROR: ${e.message ?: "no error message provided"}")
                BFLog.error(BFClient.TAG, e.toString())
                // The message is the exception's when it has one; the raw body is only used as a
                // fallback text.
                callback.onFailure(APIError(BFClient.PARSE_ERROR, e.localizedMessage ?: "Response Parse Error: $body"))
            }
        }
    }

    private fun parseApiError(body: String): APIError? {
        return try {
            // This uses the Json passed in, so unknown keys in an error body are ignored as in T.
            json.decodeFromString<ErrorResponse>(body).error
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        fun<T> deliverBody(responseCallback: JsonResponseCallback<T>, body: String?) {
            // A response with no body reaches here as null and the !! throws NullPointerException
            // on the handler thread.
            responseCallback.parseBody(body!!)
        }
    }
}
