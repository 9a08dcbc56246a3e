package com.brivaza.bfsdk.clientapi

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.brivaza.bfsdk.AmazonQuirks
import com.brivaza.bfsdk.access.geo.DraveRoResponse
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.request.AppAuthStartRequest
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.request.CurrentVideoSourceScheduleRequest
import com.brivaza.bfsdk.clientapi.request.ForceGeoLocationFail
import com.brivaza.bfsdk.clientapi.request.PlaylistRequest
import com.brivaza.bfsdk.clientapi.request.SectionRequest
import com.brivaza.bfsdk.clientapi.request.SiteRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserCodeRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLogOutRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLoginRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserStatusRequest
import com.brivaza.bfsdk.clientapi.request.VideoSourceScheduleRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.AppAuthStartResponse
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.clientapi.response.ConcurrencyResponse
import com.brivaza.bfsdk.clientapi.response.CurrentVideoSourceScheduleResponse
import com.brivaza.bfsdk.clientapi.response.PlaylistResponse
import com.brivaza.bfsdk.clientapi.response.SectionResponse
import com.brivaza.bfsdk.clientapi.response.SiteResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserCodeResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLogOutResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLoginResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserStatusResponse
import com.brivaza.bfsdk.clientapi.response.VideoSourceScheduleResponse
import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.api.ConcurrencyLimits
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.enums.DeviceType
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.vmap.VMAP
import endpoints.AppAuthStartEndpoint
import endpoints.AuthCodeUrls
import endpoints.BroadcastsEndpoint
import endpoints.CurrentVideoSourceScheduleEndpoint
import endpoints.GeoStatusEndpoint
import endpoints.PlaylistsEndpoint
import endpoints.SectionsEndpoint
import endpoints.SitesEndpoint
import endpoints.TokenUserCodeEndpoint
import endpoints.TokenUserLogOutEndpoint
import endpoints.TokenUserLoginEndpoint
import endpoints.TokenUserStatusEndpoint
import endpoints.VideoSourceSchedulesEndpoint
import endpoints.VmapEndpoint
import java.util.concurrent.TimeUnit
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class BFClient {

    companion object {

        const val TAG = "BFClient"

        /**
         * Default Shared Instance
         */
        val shared = BFClient("cms.example")

        /**
         * Returns a name for the platform it's running on.
         */
        internal fun getDeviceType(context: Context): String {
            // The Amazon check runs first so even the no-UiModeManager fallback can tell the two
            // platforms apart.
            val isAmazon = AmazonQuirks.isAmazonDevice()
            val uiManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
                ?: return if (isAmazon) "unknown af" else "unknown"

            // Each UI mode maps to one label per platform; any mode not listed here, such as car
            // or desk, falls through to "Unknown".
            return when (uiManager.currentModeType) {
                Configuration.UI_MODE_TYPE_NORMAL -> if (isAmazon) "Amazon Fire" else "Android"
                Configuration.UI_MODE_TYPE_TELEVISION -> if (isAmazon) "Amazon Fire TV" else "Android TV"
                Configuration.UI_MODE_TYPE_WATCH -> if (isAmazon) "Watch af" else "Android Watch"
                Configuration.UI_MODE_TYPE_UNDEFINED -> if(isAmazon) "Undefined af" else "Undefined"
                else -> if(isAmazon) "Unknown af" else "Unknown"
            }
        }

        /**
         * These negative codes never collide with HTTP statuses, so a caller can tell a
         * client-side failure from a server response.
         */
        val PARSE_ERROR = -15
        val HTTP_IO_ERROR = -20
        val CMS_ERROR = -25

        var tempInfo = "";

        /**
         * This method will initialize a unique bfClient instance with the provided domain.
         *
         * @param domain The domain to use for client requests.
         * @return The unique bfClient instance with the provided domain.
         */
        fun createClient(domain: String): BFClient {
            return BFClient(domain)
        }

        internal var debugScheme = "EMPTY"
        internal var debugPort = -1
    }

    /**
     * Only requests that apply this builder (sites, sections, playlists, app config) may be served
     * from a cached copy up to 15 minutes old.
     */
    private val cacheControl = CacheControl.Builder()
        .maxAge(15, TimeUnit.MINUTES)
        .build()

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the disk cache cap used when a Context is supplied.
     */
    private val maxCacheSize: Long = 50 * 1024 * 1024

    private val REQUEST_TIMEOUT = 30L

    internal val httpClient: OkHttpClient

    var currentDomain = "Invalid domain"
        private set

    var baseUrl = "Invalid baseUrl"
        private set

    /**
     * Creation of a bfClient via a 'shared' mechanism, uses the default domain.
     * Sets up the UserAgent and CookieInterceptor
     */
    constructor(defaultDomain: String = "cms.example", cacheContext: Context? = null) {

        // With no Context the cache is null, so OkHttp runs without a disk cache and the max-age
        // hint only affects the request headers.
        val addCache = cacheContext?.run {
            Cache(applicationContext.cacheDir, maxCacheSize)
        }

        this.httpClient = OkHttpClient.Builder()
            .cache(addCache)
            .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
            .cookieJar(CookieManagerHolder.cookieHandler)
            .addInterceptor(UserAgentInterceptor())
            .build()

        // The domain is stored as given, while baseUrl is rebuilt with https, so the two can
        // differ if the domain holds a scheme or port.
        currentDomain = defaultDomain
        baseUrl = getBaseUrlFrom(defaultDomain)
    }

    constructor(
        baseUrl: String = "https://cms.example",
        requestTimeOut: Long = 3L,
        connectionTimeOut: Long = 3L,
        cacheContext: Context? = null
    ) {

        val addCache = cacheContext?.run {
            Cache(applicationContext.cacheDir, maxCacheSize)
        }

        httpClient = OkHttpClient.Builder()
            .cache(addCache)
            .readTimeout(requestTimeOut, TimeUnit.SECONDS)
            .connectTimeout(connectionTimeOut, TimeUnit.SECONDS)
            .cookieJar(CookieManagerHolder.cookieHandler)
            .addInterceptor(UserAgentInterceptor())
            .build()

        // An unparsable URL leaves the "Invalid baseUrl" and "Invalid domain" placeholders, and
        // later requests built on them will fail.
        val httpUrl = baseUrl.toHttpUrlOrNull()
        this@BFClient.baseUrl = httpUrl?.toString() ?: "Invalid baseUrl"
        currentDomain = httpUrl?.host ?: "Invalid domain"
    }

    /**
     * Creation of a bfClient with an existing OkHttpClient.
     * Makes sure the Cookie Interceptor and User Agent is setup.
     */
    constructor(okHttpClient: OkHttpClient, baseUrl: String = "https://cms.example") {
        // newBuilder shares the caller's pool and dispatcher, and their cookie jar is kept rather
        // than replaced.
        val builder = okHttpClient.newBuilder()

        //make sure we don't doube up, but we add the UserAgent header if someone
        // doesn't do it already.
        if (builder.interceptors()
                .filterIsInstance<UserAgentInterceptor>().isEmpty()
        ) {
            builder.addInterceptor(UserAgentInterceptor())
        }

        this.httpClient = builder.build()

        val httpUrl = baseUrl.toHttpUrlOrNull()
        this@BFClient.baseUrl = httpUrl?.toString() ?: "Invalid baseUrl"
        currentDomain = httpUrl?.host ?: "Invalid domain"
    }

    /**
     * Builds a base url from the supplied domain, forcing https.
     *
     * @param providedDomain The domain to use for the base url.
     * @return The base url for the provided domain.
     *
     */
    private fun createBaseUrlFrom(providedDomain: String): String {
        // HttpUrl.Builder.host throws IllegalArgumentException for input that is not a bare host,
        // for example one that carries a port or scheme.
        return HttpUrl.Builder()
            .scheme("https")
            .host(providedDomain)
            .build().toString()
    }

    /**
     * Gets the base url from the supplied domain, if the domain is null, then
     * the current base url will be used.
     *
     * @param domain The domain to use for the base url.
     * @return The base url for the provided domain.
     *
     */
    private fun getBaseUrlFrom(domain: String?): String {

        // This exact host:port string bypasses the https builder, which would reject it, and
        // yields a plain-http local base URL.
        if (domain == "127.0.0.1:8080") {
            return "http://127.0.0.1:8080/"
        }

        // A null domain falls back to the client's current baseUrl; any other domain is forced to
        // https on the default port.
        return domain?.let { createBaseUrlFrom(it) } ?: baseUrl
    }

    /**
     * Get's the Default Auth Code URL
     */
    fun defaultAuthCodeUrl(inDomain: String? = null): Uri {

        // An explicit domain wins over the client's current one.
        val usedDomain = inDomain ?: currentDomain

        return AuthCodeUrls.instance.buildUri(usedDomain)
    }

    /**
     * Get's the Default Auth Code URL for the provided domain
     * or the currentDomain if null provided
     */
    fun defaultAuthCodeUrlString(inDomain: String? = null): String {
        val dom = inDomain ?: currentDomain
        return defaultAuthCodeUrl(dom).toString()
    }

    /**
     * Modify the domain of the client
    **/
    fun setDomain(domain: String) {
        // Later calls made without inDomain use the new domain, including calls already built but
        // not yet sent only if they read baseUrl afterwards.
        currentDomain = domain
        baseUrl = getBaseUrlFrom(domain)
    }

    //*****************************************
    // <editor-fold DESC="Fetching">

    /**
     * Builds the purchase URL for a broadcast, redirecting back to the given app URL.
     */
    fun payWallRedirectUrl(
        code: String,
        broadcastID: Long,
        scheme: String,
        host: String,
        path: String,
        redirectQueryItems: Map<String, String> = emptyMap(),
        inDomain: String? = null,
    ): String {

        val baseUrl = getBaseUrlFrom(inDomain)

        val redirectUrl = Uri.EMPTY.buildUpon()
            .scheme(scheme)
            .authority(host)
            .path(path)
            .let { uri ->
                redirectQueryItems.forEach {
                    uri.appendQueryParameter(it.key, it.value)
                }
                uri
            }
            .build()

        // path() replaces any path already in the base URL, so the result is always rooted at
        // purchase/broadcast/<id>.
        return Uri.parse(baseUrl).buildUpon()
            .path("purchase/broadcast/$broadcastID")
            .appendQueryParameter("code", code)
            .appendQueryParameter("redirect", redirectUrl.toString())
            .build().toString()
    }


    fun tokenUserLoginUrl(
        deviceGuid: String,
        scheme: String,
        host: String,
        path: String,
        redirectQueryItems: Map<String, String> = emptyMap(),
        inDomain: String? = null
    ): String {

        val baseUrl = getBaseUrlFrom(inDomain)

        val redirectUrl = Uri.EMPTY.buildUpon()
            .scheme(scheme)
            .authority(host)
            .path(path)
            .let { uri ->
                redirectQueryItems.forEach {
                    uri.appendQueryParameter(it.key, it.value)
                }
                uri
            }
            .build()

        // Unlike the purchase URL, addPathSegments appends to the base path; toHttpUrl throws if
        // baseUrl is the invalid placeholder.
        return baseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegments("auth/app")
            .addQueryParameter("device_guid", deviceGuid)
            .addQueryParameter("redirect", redirectUrl.toString())
            .build()
            .toString()
    }

    /**
     * Requests sites from the CMS API
     *
     * @param request The request parameters for fetching sites.
     * @param callback The callback to handle the response or error.
     * @param inDomain The domain to use for the request.
     */
    fun fetchSites(
        request: SiteRequest,
        callback: Callback<SiteResponse, APIError>,
        inDomain: String? = null
    ) {

        val baseUrl = getBaseUrlFrom(inDomain)

        // The cache-control override lets this listing be answered from the local cache for up to
        // 15 minutes.
        send(
            SitesEndpoint.instance.createGetRequest(baseUrl, headers = emptyMap(), params = request)
                .newBuilder()
                .cacheControl(cacheControl)
                .build(),
            callback,
            BFSerializable.serializer
        )
    }

    /**
     * Requests sections from the CMS API
     *
     * @param request The request parameters for fetching sections.
     * @param callback The callback to handle the response or error.
     * @param inDomain The domain to use for the request.
     */
    fun fetchSections(
        request: SectionRequest,
        callback: Callback<SectionResponse, APIError>,
        inDomain: String? = null
    ) {

        val baseUrl = getBaseUrlFrom(inDomain)

        send(
            SectionsEndpoint.instance.createGetRequest(baseUrl, headers = emptyMap(), params = request)
                .newBuilder()
                .cacheControl(cacheControl)
                .build(),
            callback,
            BFSerializable.serializer
        )
    }

    /**
     * Requests playlists from the CMS API
     *
     * @param request The request parameters for fetching playlists.
     * @param callback The callback to handle the response or error.
     * @param inDomain The domain to use for the request.
     */
    fun fetchPlaylists(
        request: PlaylistRequest,
        callback: Callback<PlaylistResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        val endpoint = PlaylistsEndpoint.instance
        val headers = emptyMap<String, String>()

        endpoint.createGetRequest(baseUrl, headers, request)
            .newBuilder()
            .cacheControl(cacheControl)
            .build().let {
                send(it, callback, BFSerializable.serializer)
            }
    }

    /**
     * Requests broadcasts from the CMS API
     *
     * @param request The request parameters for fetching broadcasts.
     * @param callback The callback to handle the response or error.
     * @param inDomain The domain to use for the request.
     */
    fun fetchBroadcasts(
        request: BroadcastRequest,
        callback: Callback<BroadcastResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)
        // Each returned broadcast is stamped with the domain it came from, so later per-broadcast
        // calls can target the same host.
        val requestDomain = inDomain ?: currentDomain

        val endpoint = BroadcastsEndpoint.instance
        val headers = emptyMap<String, String>()

        // This request carries no cache-control override, so broadcast data is not forced from the
        // 15-minute cache.
        val domainSettingCallback = BroadcastDomainCallback(callback, requestDomain)

        endpoint.createGetRequest(baseUrl, headers, request).let {
            send(it, domainSettingCallback, BFSerializable.serializer)
        }
    }

    /**
     * Requests current video source schedule from the CMS API
     *
     * @param request The request parameters for fetching schedule.
     * @param callback The callback to handle the response or error.
     * @param inDomain The domain to use for the request.
     */
    fun fetchCurrentVideoSourceSchedule(
        request: CurrentVideoSourceScheduleRequest,
        callback: Callback<CurrentVideoSourceScheduleResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)
        // Like fetchBroadcasts, the results are stamped with the domain they came from.
        val requestDomain = inDomain ?: currentDomain

        val endpoint = CurrentVideoSourceScheduleEndpoint.instance
        val headers = emptyMap<String, String>()

        val domainSettingCallback = CurrentVideoSourceDomainCallback(callback, requestDomain)

        endpoint.createGetRequest(baseUrl, headers, request).let {
            send(it, domainSettingCallback, BFSerializable.serializer)
        }
    }

    /**
     * Requests video source schedules from the CMS API
     *
     * @param request The request parameters for fetching schedules.
     * @param callback The callback to handle the response or error.
     * @param inDomain The domain to use for the request.
     */
    fun fetchVideoSourceSchedules(
        request: VideoSourceScheduleRequest,
        callback: Callback<VideoSourceScheduleResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        val endpoint = VideoSourceSchedulesEndpoint.instance
        val headers = emptyMap<String, String>()

        endpoint.createGetRequest(baseUrl, headers, request).let {
            send(it, callback, BFSerializable.serializer)
        }
    }

    /**
     * Fetch the VMAP for a broadcast
     *
     * @param broadcastID The broadcast ID to get the VMAP for.
     * @param callback The callback to handle the response or error.
     * @param inDomain The domain to use for the request.
     */
    fun fetchVMAP(
        broadcastID: Long,
        callback: Callback<VMAP, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        sendReceiveStringBack(
            VmapEndpoint(broadcastID).createGetRequest(baseUrl),
            VmapCallback(callback),
        )
    }

    //Fetches the app config from the url and records that url on the result
    fun fetchAppConfig(url: String, callback: Callback<BFAppConfig, APIError>) {

        // The URL is used as given with no base URL, so an unparsable string makes
        // Request.Builder.url throw here rather than in the callback.
        val request = Request.Builder()
            .url(url)
            .get()
            .cacheControl(cacheControl)
            .build()

        val appConfigCallback = AppConfigUrlCallback(callback, url)

        send(request, appConfigCallback, BFSerializable.serializer)
    }

    /**
     * Fetches the app config for a specific platform.
     *
     * This method is similar to [fetchAppConfig] but checks for a device override based on the
     * specified platform. If a device override is found, it will be used instead of the default
     * URL.
     *
     * @param platform The platform for which to fetch the app config.
     * @param url The URL to fetch the app config from.
     * @param callback The callback to handle the response or error.
     */
    fun fetchAppConfigForPlatform(platform: DeviceType, url: String, callback: Callback<BFAppConfig, APIError>) {
        // The first fetch reads the default config; the wrapper may then issue a second fetch for
        // the platform's override URL.
        val cb = DeviceOverrideCallback(callback, platform, this)

        fetchAppConfig(url, cb)
    }

    fun fetchAppAuthStart(
        request: AppAuthStartRequest,
        callback: Callback<AppAuthStartResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        val endpoint = AppAuthStartEndpoint.instance

        endpoint.createPostRequest(baseUrl, request)
            .let { send(it, callback, BFSerializable.serializer) }
    }

    fun loginTokenUser(
        request: TokenUserLoginRequest,
        callback: Callback<TokenUserLoginResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        val endpoint = TokenUserLoginEndpoint.instance

        endpoint.createPostRequest(baseUrl, request)
            .let { send(it, callback, BFSerializable.serializer) }
    }

    fun fetchTokenUserStatus(
        request: TokenUserStatusRequest,
        callback: Callback<TokenUserStatusResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        val endpoint = TokenUserStatusEndpoint.instance

        endpoint.createPostRequest(baseUrl, request)
            .let { send(it, callback, BFSerializable.serializer) }
    }

    fun fetchTokenUserCode(
        request: TokenUserCodeRequest,
        callback: Callback<TokenUserCodeResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        val endpoint = TokenUserCodeEndpoint.instance

        endpoint.createPostRequest(baseUrl, request)
            .let { send(it, callback, BFSerializable.serializer) }
    }

    fun logOutTokenUser(
        request: TokenUserLogOutRequest,
        callback: Callback<TokenUserLogOutResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        val endpoint = TokenUserLogOutEndpoint.instance

        endpoint.createPostRequest(baseUrl, request)
            .let { send(it, callback, BFSerializable.serializer) }
    }

    internal fun fetchConcurrencyStatus(
        limit: ConcurrencyLimits,
        callback: Callback<ConcurrencyResponse, APIError>
    ) {

        // The body comes from the limits object and is posted to its own service URL, not to the
        // CMS base URL.
        Request.Builder()
            .post(BFSerializable.serializer.encodeToString(limit).toRequestBody())
            .url(limit.serviceUrl)
            .build()
            .let { send(it, callback, BFSerializable.serializer) }
    }

    internal fun fetchGeoStatus(
        broadcastID: Long,
        location: Locator.Info?,
        callback: Callback<DraveRoResponse, APIError>,
        inDomain: String? = null
    ) {
        val baseUrl = getBaseUrlFrom(inDomain)

        // With no location the server still receives a geo request, with a body that asks it to
        // report a failed check.
        val request: Request = if (location != null) {
            GeoStatusEndpoint(broadcastID).createPostRequest(baseUrl, location)
        } else {
            GeoStatusEndpoint(broadcastID).createPostRequest(
                baseUrl,
                ForceGeoLocationFail("Forcing Geo Fail")
            )
        }

        send(request, callback, BFSerializable.serializer)
    }

    // </editor-fold>

    //******************************
    // <editor-fold DESC="Send/Receive">

    //Send String back from CMS Callback but it's a VMAP
    internal fun sendReceiveStringBack(
        request: Request,
        callback: Callback<String, APIError>,
        handler: Handler = Handler(Looper.getMainLooper())
    ) {

        // The builder result is discarded, so this header is never attached to the request; the
        // interceptor is what sets User-Agent.
        request.headers.newBuilder()
            .add("User-Agent", userAgentHeader())

        httpClient.newCall(request).enqueue(StringResponseCallback(handler, callback))
    }

    /**
     * Generic send method that sends a request and attempts to parse the response.
     * Primary used for JSON responses.
     *
     * @param request The request to send.
     * @param callback The callback to handle the response or error.
     * @param decoder The json decoder to use for parsing the response.
     * @param handler The handler to use for the callback.
     */
    private inline fun <reified T> send(
        request: Request,
        callback: Callback<T, APIError>,
        decoder: Json,
        handler: Handler = Handler(Looper.getMainLooper())
    ) {

        BFLog.debug(TAG, request.url.toString())

        // The serializer is resolved from T at the call site, which is why send must stay inline
        // and reified.
        httpClient.newCall(request).enqueue(
            JsonResponseCallback(handler, callback, decoder, request, decoder.serializersModule.serializer<T>())
        )
    }

    // </editor-fold>

    //******************************
    // <editor-fold DESC="Private">

    private fun userAgentHeader(): String {
        return ""
    }

    // </editor-fold>
}
