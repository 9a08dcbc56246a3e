package app.api

import android.net.Uri
import com.brivaza.bfsdk.clientapi.BFClient
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Each case maps to one fixed server path; TimeoutWait and Delay carry a value that becomes the
 * last path segment.
 */
abstract class ApiEndpoint(marker: Any? = null) {
    data object Connected : ApiEndpoint()
    data object Disconnected : ApiEndpoint()
    data object Connecting : ApiEndpoint()
    data object Scanning : ApiEndpoint()
    data object AuthScan : ApiEndpoint()
    data object TimeoutCheck : ApiEndpoint()
    data class TimeoutWait(val millis: Long) : ApiEndpoint()
    data class Delay(val millis: Long) : ApiEndpoint()
    data object Available : ApiEndpoint()
    data object Complete : ApiEndpoint()
    data object Cancelled : ApiEndpoint()
    data object Failed : ApiEndpoint()
    data object Searching : ApiEndpoint()
    data object Retry : ApiEndpoint()
    data object Paused : ApiEndpoint()
    data object Idle : ApiEndpoint()
    data object Stopped : ApiEndpoint()

    /**
     * Each case has its path; an endpoint that is none of them has none.
     */
    fun path(): String = when (this) {
        Connected -> "auth/app"
        Disconnected -> "api/client/app/logout"
        Connecting -> "api/client/app/token"
        Scanning -> "api/client/app/code"
        AuthScan -> "api/client/app/auth"
        TimeoutCheck -> "api/client/broadcast/appAuthStart"
        is TimeoutWait -> "api/broadcast/vmap/$millis"
        is Delay -> "api/broadcast/auth/$millis"
        Available -> "api/viewer/broadcast"
        Complete -> "api/viewer/site"
        Cancelled -> "api/viewer/section"
        Failed -> "api/viewer/playlist"
        Searching -> "api/client/app/accesspasses"
        Retry -> "api/client/app/purchasehistory"
        Paused -> "api/client/videoSourceSchedule/currentBroadcast"
        Idle -> "api/client/videoSourceSchedule"
        Stopped -> "auth/code"
        else -> throw IllegalStateException("No path for $this")
    }

    fun createGETRequest(
        baseUrl: String,
        headers: Map<String, String> = emptyMap()
    ): Request {
        // toHttpUrl throws IllegalArgumentException on a malformed base URL; addPathSegments
        // splits the path on slashes and appends each segment after any path already in baseUrl.
        val urlBuilder = baseUrl.toHttpUrl().newBuilder()
            .addPathSegments(path())

        val requestBuilder = Request.Builder()
            .get()
            .url(urlBuilder.build())

        // addHeader appends rather than replaces, so a key already on the builder is sent twice.
        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        return requestBuilder.build()
    }

    /**
     * Uses the debug scheme when one is set; the "EMPTY" sentinel falls back to https.
     */
    fun buildUri(domain: String): Uri {
        return Uri.Builder()
            .scheme(BFClient.debugScheme.let { schema ->
                if (schema == "EMPTY") "https" else schema
            })
            .authority(domain)
            .path(path())
            .build()
    }

    /**
     * Turns the top level of a JSON object into key/value pairs, keeping key order; throws if the
     * element is not an object.
     */
    fun flattenParams(jsonElement: JsonElement): List<Pair<String, String>> {
        val params = mutableListOf<Pair<String, String>>()

        jsonElement.jsonObject.entries.forEach { (key, value) ->
            if (value is JsonPrimitive && value !is JsonNull && value.content.isNotBlank())
                params.add(key to value.jsonPrimitive.content)
            if (value is JsonArray && value.isNotEmpty()) {
                // Non-empty arrays are joined with commas, e.g. [1,2] gives "1,2" and ["a","b"]
                // gives "a,b"; nested objects are skipped.
                params.add(key to value.joinToString(",") { it.jsonPrimitive.content })
            }
        }
        return params.toList()
    }
}
