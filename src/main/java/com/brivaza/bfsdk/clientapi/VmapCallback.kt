/*
 * Turns a raw response string into a VMAP by parsing it as XML and handing that to VMAP.create. If
 * that throws, the body is tried as a JSON error response before falling back to a PARSE_ERROR
 * failure; transport failures pass straight through.
 */
package com.brivaza.bfsdk.clientapi

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.ErrorResponse
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.vmap.VMAP
import kotlinx.serialization.decodeFromString
import telverex.XmlParser

class VmapCallback(private val callback: Callback<VMAP, APIError>) : Callback<String, APIError> {

    override fun onFailure(t: APIError) {
        callback.onFailure(t)
    }

    override fun onSuccess(result: String) {

        // An exception thrown by the wrapped onSuccess is also caught here, and the callback then
        // receives onFailure as well.
        try {
            val vmap = VMAP.create(XmlParser.deserialize(result))
            callback.onSuccess(vmap)

        } catch (e: Exception) {
            BFLog.error(BFClient.TAG, "Failed to parse VMAP: ${e.message}")
            BFLog.error(BFClient.TAG, e.toString())
            val apiError = parseApiError(result)
            if (apiError != null) {
                callback.onFailure(apiError)
            } else {
                callback.onFailure(APIError(BFClient.PARSE_ERROR, "Failed to parse VMAP: ${e.message}"))
            }
        }
    }

    private fun parseApiError(body: String): APIError? {

        // Returns null on any decoding failure, so the caller falls back to the generic parse
        // error.
        return try {
            BFSerializable.serializer.decodeFromString<ErrorResponse>(body).error
        } catch (e: Exception) {
            null
        }

    }
}
