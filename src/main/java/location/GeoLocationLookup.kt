/*
 * Gathers nearby Wi-Fi access points and cell towers from the optional sources, packs them with
 * home network codes and a radio type into a JSON body, and posts it with the given key to the
 * geolocation web service. triangulate scans first and passes the lists to performLookup, while
 * locateByIp skips scanning, sends empty lists and always allows IP lookup. performLookup builds
 * the body and HTTP request, and executeRequest suspends until GeoResponseCallback resumes the
 * coroutine on the main thread. The inProgress flag makes a triangulate call that arrives during
 * another call's scan return null.
 */
package location

import android.content.Context
import android.telephony.TelephonyManager
import app.api.TextBody
import app.location.CloudLocator
import app.location.LocationProvider
import app.location.LocationSettings
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.location.BaseStation
import com.brivaza.bfsdk.location.RequestBody
import com.brivaza.bfsdk.location.WifiAccessPoint
import com.brivaza.bfsdk.location.abstract_.Locator
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import telverex.StringUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Builds a geolocation request from nearby Wi-Fi and cell data and returns the position the
 * service gives.
 */
class GeoLocationLookup(
    private val client: BFClient,
    private val cellSource: LocationProvider?,
    private val wifiSource: LocationSettings?,
) : CloudLocator {

    companion object {
        internal val timeoutMs = 1500  // 1.5 seconds
        internal val delayMs = 1500    // 1.5 seconds
        /** A fix less accurate than this (metres) came from the IP address. */
        val ipAccuracyThreshold = 10_000.0
        /** A triangulated fix less accurate than this (metres) is not used. */
        val maxTriangulationAccuracy = 5_000.0
    }

    /**
     * The flag is cleared once scanning finishes or throws, before the network lookup, so it
     * guards only the scan phase.
     */
    private var inProgress: Boolean = false

    override suspend fun triangulate(
        considerIp: Boolean,
        key: String,
        context: Context
    ): Locator.Info? {
        // A concurrent call is not queued: it simply returns null while the earlier scan runs.
        if (inProgress) {
            return null
        }
        inProgress = true
        val appContext = context.applicationContext
        val wifiList: List<WifiAccessPoint>
        val cellList: List<BaseStation>
        try {
            // A null source gives an empty list. An exception from either scan propagates to the
            // caller after the finally block clears the flag.
            wifiList = wifiSource ?.scanAccessPoints(appContext) ?: emptyList()
            cellList = cellSource ?.locate(appContext) ?: emptyList<BaseStation>()
        } finally {
            inProgress = false
        }
        return performLookup(appContext, key, considerIp, wifiList, cellList)
    }

    override suspend fun locateByIp(
        key: String,
        context: Context
    ): Locator.Info? {
        val appContext = context.applicationContext
        // No Wi-Fi or cell data is sent and IP lookup is always allowed here.
        return performLookup(appContext, key, true, emptyList<WifiAccessPoint>(), emptyList<BaseStation>())
    }

    suspend fun performLookup(
        context: Context,
        key: String,
        considerIp: Boolean,
        wifiList: List<WifiAccessPoint>,
        cellList: List<BaseStation>
    ): Locator.Info? {
        BFLog.debug("LOCATION", "Performing GeoLocation lookup")
        // With no radio data and IP lookup refused, the service has nothing to work from, so no
        // request is made. For example, triangulate with considerIp = false, Wi-Fi off and no
        // towers returns null here.
        if (wifiList.isEmpty() && cellList.isEmpty() && !considerIp) {
            BFLog.debug("LOCATION", "No Wifi or cell available. VMAP does NOT allow IP look up. Early exit!")
            return null
        }
        // Build lookup body
        val body = buildRequestBody(considerIp, cellList, wifiList)
        // Build httpRequest
        val textBody = TextBody("application/json")
        // The pair's first element is the header name and its second the value, both used in
        // addHeader below.
        val headerPair = textBody.toHeader()
        // The body is serialised with default Json settings and encoded a second time for the
        // debug log below.
        val httpBody = Json.encodeToString(body)
            .toRequestBody()
        // The key travels in the query string and the body is sent as a POST.
        val request = Request.Builder()
            .url("https://www.googleapis.com/geolocation/v1/geolocate?key=$key".toHttpUrl())
            .post(httpBody)
            .addHeader(headerPair.first, headerPair.second)
            .build()
        BFLog.debug(
            "LOCATION",
            "geolocationLookup BODY: ${Json.encodeToString(body)}"
        )
        return executeRequest(request, considerIp, context)
    }

    /**
     * The coroutine suspends until GeoResponseCallback resumes it. A transport failure or an
     * unreadable body resumes with null. suspendCoroutine is not cancellable, so cancelling the
     * caller leaves the HTTP call running.
     */
    suspend fun executeRequest(
        request: Request,
        considerIp: Boolean,
        context: Context
    ): Locator.Info? = suspendCoroutine { continuation ->
        client.httpClient.newCall(request)
            .enqueue(GeoResponseCallback(continuation, considerIp))
    }

    private fun buildRequestBody(considerIp: Boolean, cellList: List<BaseStation>, wifiList: List<WifiAccessPoint>): RequestBody {
        // The first tower's network type sets radioType for the whole request. With no towers the
        // value is -1, which matches no branch below, so radioType becomes null.
        val cellType = cellList.firstOrNull()?.networkType ?: -1
        val cellKey = cellSource ?.description ?: ""
        val cellName = cellSource ?.name ?: ""
        var mcc: Int? = null
        var mnc: Int? = null
        // The first three characters become the country code and the rest the network code. For
        // example, "310260" gives mcc 310 and mnc 260.
        if (!StringUtils.isNullOrEmpty(cellKey)) {
            mcc = cellKey.substring(0, 3).toInt()
            mnc = cellKey.substring(3).toInt()
        }
        // A zero code is sent as absent (null) rather than as 0.
        if (mcc == 0) {
            mcc = null
        }
        if (mnc == 0) {
            mnc = null
        }
        val radioType: String? = when (cellType) {
            TelephonyManager.NETWORK_TYPE_LTE -> {
                "lte"
            }
            TelephonyManager.NETWORK_TYPE_CDMA -> {
                "cdma"
            }
            TelephonyManager.NETWORK_TYPE_GSM -> {
                "gsm"
            }
            else -> null
        }
        // carrier is an empty string when there is no cell source.
        return RequestBody(
            homeMobileCountryCode = mcc,
            homeMobileNetworkCode = mnc,
            radioType = radioType,
            carrier = cellName,
            considerIp = considerIp,
            cellTowers = cellList,
            wifiAccessPoints = wifiList
        )
    }
}
