/*
 * Describes the server endpoints as cases of one class and turns a case into a request target.
 * path() picks the relative path for a case. createGETRequest appends that path to an OkHttp base
 * URL and adds headers, while buildUri builds an Android Uri from a scheme, a domain and the same
 * path. flattenParams turns the top level of a JSON object into string key-value pairs.
 */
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
 * Each case maps to one fixed server path; Vmap and GeoStatus carry a value that becomes the
 * last path segment.
 */
abstract class ApiEndpoint(marker: Any? = null) {
    /**
     * Cases without data are singletons matched by identity in path(); Vmap and GeoStatus are
     * matched by type, so each broadcastId yields its own path.
     */
    data object AppAuth : ApiEndpoint()
    data object TokenUserLogOut : ApiEndpoint()
    data object TokenUserLogin : ApiEndpoint()
    data object TokenUserCode : ApiEndpoint()
    data object TokenUserStatus : ApiEndpoint()
    data object AppAuthStart : ApiEndpoint()
    data class Vmap(val broadcastId: Long) : ApiEndpoint()
    data class GeoStatus(val broadcastId: Long) : ApiEndpoint()
    data object Broadcasts : ApiEndpoint()
    data object Sites : ApiEndpoint()
    data object Sections : ApiEndpoint()
    data object Playlists : ApiEndpoint()
    data object AccessPasses : ApiEndpoint()
    data object PurchaseHistory : ApiEndpoint()
    data object CurrentVideoSourceSchedule : ApiEndpoint()
    data object VideoSourceSchedules : ApiEndpoint()
    data object AuthCode : ApiEndpoint()

    /**
     * Each case has its path; an endpoint that is none of them has none.
     */
    fun path(): String = when (this) {
        /**
         * Paths have no leading slash, so they can be appended below a base URL, e.g. Vmap(42)
         * gives "api/broadcast/vmap/42".
         */
        AppAuth -> "auth/app"
        TokenUserLogOut -> "api/client/app/logout"
        TokenUserLogin -> "api/client/app/token"
        TokenUserCode -> "api/client/app/code"
        TokenUserStatus -> "api/client/app/auth"
        AppAuthStart -> "api/client/broadcast/appAuthStart"
        is Vmap -> "api/broadcast/vmap/$broadcastId"
        is GeoStatus -> "api/broadcast/auth/$broadcastId"
        Broadcasts -> "api/viewer/broadcast"
        Sites -> "api/viewer/site"
        Sections -> "api/viewer/section"
        Playlists -> "api/viewer/playlist"
        AccessPasses -> "api/client/app/accesspasses"
        PurchaseHistory -> "api/client/app/purchasehistory"
        CurrentVideoSourceSchedule -> "api/client/videoSourceSchedule/currentBroadcast"
        VideoSourceSchedules -> "api/client/videoSourceSchedule"
        AuthCode -> "auth/code"
        else -> throw IllegalStateException("No path for $this")
    }

    /**
     * Builds a GET Request for this endpoint. toHttpUrl throws IllegalArgumentException when
     * baseUrl is not a valid http or https URL, and path() throws for an endpoint with no path.
     */
    fun createGETRequest(
        baseUrl: String,
        headers: Map<String, String> = emptyMap()
    ): Request {
        val urlBuilder = baseUrl.toHttpUrl().newBuilder()
            .addPathSegments(path())

        val requestBuilder = Request.Builder()
            .get()
            .url(urlBuilder.build())

        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        return requestBuilder.build()
    }

    /**
     * Builds an Android Uri with no query, using the given domain as authority and path() as the
     * path.
     */
    fun buildUri(domain: String): Uri {
        // BFClient.debugScheme is used as the scheme unless it equals "EMPTY", in which case https
        // is used.
        return Uri.Builder()
            .scheme(BFClient.debugScheme.let { scheme ->
                if (scheme == "EMPTY") "https" else scheme
            })
            .authority(domain)
            .path(path())
            .build()
    }

    /**
     * Pairs come out in the object's entry order. jsonObject throws IllegalArgumentException when
     * the element is not a JSON object.
     */
    fun flattenParams(jsonElement: JsonElement): List<Pair<String, String>> {
        val params = mutableListOf<Pair<String, String>>()

        // Example: {"a":"x","b":"","c":null,"d":5,"e":{},"f":[]} gives [(a,x),(d,5)], because
        // blank strings, nulls, object values and empty arrays are dropped.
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
