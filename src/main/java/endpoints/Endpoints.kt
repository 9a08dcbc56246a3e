package endpoints

import app.api.ApiEndpoint
import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Builds the requests of one CMS endpoint; the paths are those of [ApiEndpoint].
 */
open class Endpoint(val endpoint: ApiEndpoint) {

    /**
     * A GET whose query carries the request's fields, as ApiEndpoint.flattenParams gives them.
     */
    fun createGetRequest(baseUrl: String, headers: Map<String, String> = emptyMap(), params: BFSerializable? = null): Request {
        // The base URL, path and headers come from the endpoint's GET; only the query is added
        // here.
        val request = endpoint.createGETRequest(baseUrl, headers)
        val url = request.url.newBuilder()
        // Params go to JSON and back to a tree, so serial names become query keys and fields left
        // at defaults add nothing. Null params add no query.
        params?.let { endpoint.flattenParams(Json.parseToJsonElement(it.toJsonString())) }
            ?.forEach { (key, value) -> url.addQueryParameter(key, value) }
        // The first request is left as it was; a new one carries the new URL.
        return request.newBuilder().url(url.build()).build()
    }

    /**
     * A POST with the body as JSON.
     */
    inline fun <reified T> createPostRequest(baseUrl: String, body: T): Request =
        endpoint.createGETRequest(baseUrl).newBuilder()
            .post(BFSerializable.serializer.encodeToString(body).toRequestBody("application/json".toMediaType()))
            .build()

    fun buildUri(domain: String) = endpoint.buildUri(domain)
}

/**
 * Each holder keeps one shared Endpoint per fixed path. Vmap and GeoStatus depend on a broadcast
 * id, so they are built per call.
 */
object SitesEndpoint { val instance = Endpoint(ApiEndpoint.Sites) }
object SectionsEndpoint { val instance = Endpoint(ApiEndpoint.Sections) }
object PlaylistsEndpoint { val instance = Endpoint(ApiEndpoint.Playlists) }
object BroadcastsEndpoint { val instance = Endpoint(ApiEndpoint.Broadcasts) }
object CurrentVideoSourceScheduleEndpoint { val instance = Endpoint(ApiEndpoint.CurrentVideoSourceSchedule) }
object VideoSourceSchedulesEndpoint { val instance = Endpoint(ApiEndpoint.VideoSourceSchedules) }
object AppAuthStartEndpoint { val instance = Endpoint(ApiEndpoint.AppAuthStart) }
object TokenUserLoginEndpoint { val instance = Endpoint(ApiEndpoint.TokenUserLogin) }
object TokenUserStatusEndpoint { val instance = Endpoint(ApiEndpoint.TokenUserStatus) }
object TokenUserCodeEndpoint { val instance = Endpoint(ApiEndpoint.TokenUserCode) }
object TokenUserLogOutEndpoint { val instance = Endpoint(ApiEndpoint.TokenUserLogOut) }
object AuthCodeUrls { val instance = Endpoint(ApiEndpoint.AuthCode) }
class VmapEndpoint(broadcastID: Long) : Endpoint(ApiEndpoint.Vmap(broadcastID))
class GeoStatusEndpoint(broadcastID: Long) : Endpoint(ApiEndpoint.GeoStatus(broadcastID))
