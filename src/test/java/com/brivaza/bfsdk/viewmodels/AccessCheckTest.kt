package com.brivaza.bfsdk.viewmodels

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.Manifest.permission.INTERNET
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.location.LocationManager
import android.location.Location
import android.telephony.CellSignalStrengthLte
import android.telephony.TelephonyManager
import app.location.LocationCallback
import app.location.LocationError
import app.location.LocationSettings
import app.location.TimeoutState
import com.brivaza.bfsdk.location.abstract_.LocationMethod
import java.time.Duration
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import location.CellInfoProvider
import location.WifiScanner
import org.junit.Assert.assertNull
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellIdentityWcdmaBuilder
import org.robolectric.shadows.CellInfoWcdmaBuilder
import org.robolectric.util.ReflectionHelpers
import com.brivaza.bfsdk.location.WifiAccessPoint
import kotlinx.coroutines.awaitCancellation
import android.net.wifi.WifiManager
import android.os.Looper
import app.auth.BroadcastPresentation
import app.auth.TokenAuthenticator
import app.authstore.BroadcastConcurrencyChecker
import app.cache.VmapContainer
import auth.AuthStateChecker
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.Stand
import com.brivaza.bfsdk.await
import com.brivaza.bfsdk.idleUntil
import com.brivaza.bfsdk.access.BroadcastAccessError
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.fetchBroadcastsAsync
import com.brivaza.bfsdk.clientapi.fetchTokenUserCodeAsync
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserCodeRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.models.vmap.VMAP
import com.sun.net.httpserver.HttpServer
import dravero.GeoRegionChecker
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.GeoLocationLookup
import location.LocationFetcher
import location.LocatorImpl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import stubs.server.GoogleGeoStandIn
import stubs.server.LocalHosts

/** The access check as BFPlayer.checkUserAccess joins it, and its location parts, against the content server and the Google stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessCheckTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val domain = Stand.DOMAIN
    /**
     * The server's geo-block message for broadcast 106, which every geo error below is expected to
     * carry word for word.
     */
    private val geoMessage = "Hoops Weekly is not available in California or the Chicago area."
    private val wifi = ctx.getSystemService(WifiManager::class.java)!!
    private val telephony = ctx.getSystemService(TelephonyManager::class.java)!!
    /**
     * The second signal argument, -95, is the value that later appears as signalStrength in the
     * encoded cell JSON.
     */
    private val laCell = CellInfoLteBuilder.newBuilder().setCellIdentity(
        CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setTac(7033).setCi(17811).build())
        .setCellSignalStrength(CellSignalStrengthLte(-70, -95, -10, 10, 5, 0)).build()
    private lateinit var google: HttpServer
    private lateinit var client: BFClient

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; LocalHosts then sends geolocation calls to that
        // port.
        google = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { GoogleGeoStandIn.register(this); start() }
        // Stand.server is read only for its side effects; the lambda does not use its value.
        client = Stand.server.let { BFClient(OkHttpClient.Builder().addInterceptor(LocalHosts(google.address.port)).build(), "http://$domain/") }
        // Off, so a location found in one test is not reused by the next.
        Locator.useCache = false
    }

    @After
    fun tearDown() = google.stop(0)

    /**
     * get is called again after the wait, so it must keep returning the same value once set.
     */
    private fun <T : Any> waitFor(get: () -> T?): T {
        idleUntil(20) { get() != null }
        return get()!!
    }

    /**
     * Success and failure go to the same setter, so callers tell them apart by the value's type.
     */
    private fun <T, E> callback(set: (Any?) -> Unit) = object : Callback<T, E> {
        override fun onSuccess(result: T) = set(result)
        override fun onFailure(t: E) = set(t)
    }

    /** Runs the check for broadcast [id] as device [guid]; [onVmap] sees each VMAP the check loads. */
    private fun check(id: Long, guid: String = BFCache.getGUID(ctx), onVmap: (VMAP) -> Unit = {}): Any {
        // single() throws unless exactly one broadcast has this id.
        val broadcast = await { client.fetchBroadcastsAsync(BroadcastRequest(id = id, page = 1), domain) }.broadcasts.single()
        val container = object : VmapContainer(broadcast, client) {
            override fun onVMAPRefreshed(vmap: VMAP?, code: Int?, error: APIError?) { vmap?.let(onVmap) }
            override fun onFirstVmapLoad(vmap: VMAP) {}
            override fun onVMAPFailedParse() {}
        }
        val lookup = GeoLocationLookup(client, Locator.createLocationProvider(ctx), Locator.createLocationSettings(ctx))
        val locator = LocatorImpl(lookup, LocationFetcher(ctx.getSystemService(LocationManager::class.java)))
        val viewModel = BroadcastAccessViewModel(broadcast, AuthStateChecker(), TokenAuthenticator(client, domain, broadcast),
            GeoRegionChecker(ctx, client, locator, broadcast), BroadcastConcurrencyChecker(client, guid), container)
        var out: Any? = null
        viewModel.checkBroadcastAccessStatus(ctx, callback<BroadcastPresentation, BroadcastAccessError> { out = it })
        return waitFor { out }
    }

    /** The second test user signs in on the sign-in page, then the app logs the device in and caches the user. */
    private fun signIn() {
        // Opening the sign-in page with user=2 links this device GUID to that user, so the login
        // that follows can succeed. The response is closed to free the connection.
        OkHttpClient().newCall(Request.Builder().url("http://$domain/auth/app?device_guid=${BFCache.getGUID(ctx)}&user=2").build()).execute().close()
        var user: Any? = null
        UserLoginViewModel().loginTokenUser(client, ctx, domain, callback<AppAuthTokenUser, UserLoginError> { user = it })
        assertTrue(waitFor { user } is AppAuthTokenUser)
    }

    private fun grant(vararg permissions: String) = shadowOf(ctx).grantPermissions(*permissions)

    /**
     * The default of 2437 MHz is a 2.4 GHz Wi-Fi channel; callers pass another frequency to test
     * channel mapping.
     */
    private fun scan(vararg bssids: String, frequency: Int = 2437) =
        shadowOf(wifi).setScanResults(bssids.map { ShadowScanResult.newInstance("ap", it, "", -50, frequency) })

    @Test
    fun freeBroadcastPasses() {
        val presentation = check(101) as BroadcastPresentation
        assertEquals(101L, presentation.broadcast.id)
        assertEquals(null, presentation.limits)
    }

    @Test
    fun loginBroadcastWithoutCachedUserAsksForLogin() {
        assertEquals(BroadcastAccessError.PresentLogin(domain), check(104))
    }

    @Test
    fun payPerViewNeedsPurchaseUntilPaid() {
        signIn()
        val guid = BFCache.getGUID(ctx)
        val purchase = check(105) as BroadcastAccessError.PresentAccessPassPurchaser
        assertEquals(await { client.fetchTokenUserCodeAsync(TokenUserCodeRequest(guid, 105), domain) }.code, purchase.code)
        Stand.server.pay(guid, 105)
        // Once paid, the same check passes, and the returned limits allow two concurrent viewers.
        assertEquals(2L, (check(105) as BroadcastPresentation).limits!!.concurrentViewers)
    }

    @Test
    fun fixInBlockedRegionIsBlockedWithServerMessage() {
        grant(ACCESS_FINE_LOCATION, INTERNET) // no Wi-Fi or cells: the IP lookup puts the device in Chicago
        assertEquals(BroadcastAccessError.PresentAlertWithCustomMessage(BFAlertCode.geoBlockIsInGeoBlockedRegion, geoMessage), check(106))
    }

    @Test
    fun fixOutsideBlockedRegionPassesWithItsPlace() {
        grant(ACCESS_FINE_LOCATION, ACCESS_WIFI_STATE, INTERNET)
        scan("02:00:00:00:10:01")
        val place = (check(106) as BroadcastPresentation).location!!
        assertEquals(listOf("New York", "new york", "NY", "US", "10007"),
            listOf(place.city, place.county, place.regionName, place.countryCode, place.postalCode))
    }

    @Test
    fun missingPermissionsGiveThePermissionsError() {
        assertEquals(BroadcastAccessError.PresentAlertWithCustomMessage(BFAlertCode.geoBlockDeviceDoeNotHaveRequiredPermissions, geoMessage), check(106))
    }

    @Test
    fun missingFeaturesGiveTheFeaturesError() {
        grant(ACCESS_FINE_LOCATION, ACCESS_WIFI_STATE, INTERNET)
        val manager = ctx.getSystemService(LocationManager::class.java)!!
        // Only the passive provider is left, so the device has no location service of its own.
        manager.allProviders.filter { it != LocationManager.PASSIVE_PROVIDER }.forEach { shadowOf(manager).removeProvider(it) }
        // A VMAP that allows only the device's own location services, which this device lacks
        val outcome = check(106) { it.usePaidGeoLocation = false }
        assertEquals(BroadcastAccessError.PresentAlertWithCustomMessage(BFAlertCode.geoBlockDeviceDoesNotHaveRequiredFeatures, geoMessage), outcome)
    }

    @Test
    fun viewerPastTheLimitIsKicked() {
        signIn()
        assertTrue(check(104, guid = "other-device") is BroadcastPresentation) // takes the one seat
        // The same user on this device finds the only seat taken, so the check refuses with
        // tooManyUsersOnAccount.
        assertEquals(BroadcastAccessError.PresentAlert(BFAlertCode.tooManyUsersOnAccount), check(104))
    }

    @Test
    fun nativeFixWithItsTimeout() {
        grant(ACCESS_FINE_LOCATION)
        val manager = ctx.getSystemService(LocationManager::class.java)!!
        val fetcher = LocationFetcher(manager)
        var out: Result<Locator.Info?>? = null
        // Unconfined runs the coroutine on this thread up to its first suspension; out is only set
        // when the looper idles.
        CoroutineScope(Dispatchers.Unconfined).launch { out = runCatching { fetcher.locate(ctx) } }
        // Ten seconds of looper time pass the fetcher's timeout with no fix sent, so it fails with
        // TimeoutState.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(TimeoutState.INSTANCE, out!!.exceptionOrNull())
        // The time is now, so this fix still counts as fresh for the last-known lookup at the end.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0; time = System.currentTimeMillis() }
        out = null
        CoroutineScope(Dispatchers.Unconfined).launch { out = runCatching { fetcher.locate(ctx) } }
        // The fix is sent from every provider, so it arrives whichever one the fetcher listens to.
        manager.allProviders.forEach { shadowOf(manager).simulateLocation(Location(fix).apply { provider = it }) }
        val info = Locator.Info(40.7, -74.0, LocationMethod.LocationServices)
        assertEquals(info, waitFor { out }.getOrThrow())
        assertEquals(info, await { fetcher.locate(ctx) }) // now the fresh last known fix, with no request
    }

    @Test
    fun wifiAndCellReadings() {
        // 5180 MHz maps to channel 36: (5180 − 5000) / 5.
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("ap", "02:00:00:00:10:05", "", -50, 5180)
            .apply { timestamp = (SystemClock.elapsedRealtime() - 3000) * 1000 })) // seen 3 s ago (microseconds since boot)
        // The age is in milliseconds: the timestamp was set 3000 ms before now, then multiplied by
        // 1000 into microseconds.
        assertEquals(listOf(Triple("02:00:00:00:10:05", 36, 3000)), await { WifiScanner(wifi).scanAccessPoints(ctx) }.map { Triple(it.macAddress, it.channel, it.age) })
        shadowOf(telephony).setAllCellInfo(listOf(laCell, CellInfoWcdmaBuilder.newBuilder().setCellIdentity(
            CellIdentityWcdmaBuilder.newBuilder().setMcc("310").setMnc("260").setLac(7033).setCid(17812).build()).build()))
        val cells = CellInfoProvider(telephony)
        assertEquals(0, await { cells.locate(ctx) }.size) // nothing is read without fine location
        grant(ACCESS_FINE_LOCATION)
        val stations = await { cells.locate(ctx) }
        // The LTE cell reports NETWORK_TYPE_LTE and the WCDMA cell reports NETWORK_TYPE_UMTS, in
        // input order.
        assertEquals(listOf(TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_UMTS), stations.map { it.networkType })
        val json = Json.encodeToString(stations)
        listOf("\"cellId\":17811", "\"locationAreaCode\":7033", "\"mobileCountryCode\":310", "\"mobileNetworkCode\":260",
            "\"signalStrength\":-95", "\"networkType\":${TelephonyManager.NETWORK_TYPE_LTE}").forEach { assertTrue(json, json.contains(it)) }
    }

    @Test
    fun geolocationLookup() {
        grant(ACCESS_FINE_LOCATION, ACCESS_WIFI_STATE)
        // The first three digits become homeMobileCountryCode 310 and the rest
        // homeMobileNetworkCode 260, as checked below.
        shadowOf(telephony).setNetworkOperator("310260")
        val lookup = GeoLocationLookup(client, CellInfoProvider(telephony), WifiScanner(wifi))
        scan("02:00:00:00:10:01", "02:00:00:00:10:02")
        val wifiFix = await { lookup.triangulate(true, "key", ctx) }!!
        assertEquals(LocationMethod.Triangulation, wifiFix.method)
        assertEquals(40.7128, wifiFix.latitude!!, 0.001)
        // With no access points, the next lookup has only the cell to go on.
        scan()
        shadowOf(telephony).setAllCellInfo(listOf(laCell))
        assertEquals(34.0525, await { lookup.triangulate(false, "key", ctx) }!!.latitude!!, 0.001)
        val body = GoogleGeoStandIn.received.last().body!!
        // toString on a JSON string keeps its quotes, hence the trim.
        assertEquals(listOf("310", "260", "lte"), listOf("homeMobileCountryCode", "homeMobileNetworkCode", "radioType").map { body[it].toString().trim('"') })
        shadowOf(telephony).setAllCellInfo(emptyList())
        // With no Wi-Fi or cells, passing true still gives an answer, by IP. Passing false gives
        // null and sends nothing.
        assertEquals(LocationMethod.IP, await { lookup.triangulate(true, "key", ctx) }!!.method) // Chicago, by IP
        val sent = GoogleGeoStandIn.received.size
        assertNull(await { lookup.triangulate(false, "key", ctx) }) // nothing to go on: no request
        assertEquals(sent, GoogleGeoStandIn.received.size)
    }

    @Test
    fun failedScanOrCutAnswerGivesNoFixAndLaterLookupsRun() {
        var failing = true
        val flaky = GeoLocationLookup(client, null, object : LocationSettings {
            override suspend fun scanAccessPoints(context: Context): List<WifiAccessPoint> = if (failing) throw SecurityException("scan") else emptyList()
        })
        // A failing scan throws out of triangulate instead of turning into null.
        assertTrue(runCatching { await { flaky.triangulate(true, "key", ctx) } }.exceptionOrNull() is SecurityException)
        failing = false
        // The same lookup works once the scan stops failing, so the failure left nothing stuck.
        assertEquals(LocationMethod.IP, await { flaky.triangulate(true, "key", ctx) }!!.method)
        // The answer's connection drops after its first byte
        val cut = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Content-Length says 100 bytes but one is sent before closing, so reading the body
            // fails partway.
            createContext("/") { it.sendResponseHeaders(200, 100); it.responseBody.write('{'.code); it.responseBody.flush(); it.close() }; start() }
        val lookup = GeoLocationLookup(BFClient(OkHttpClient.Builder().addInterceptor(LocalHosts(cut.address.port)).build(), "http://$domain/"), null, null)
        // The server is stopped even when the assertion fails.
        try { assertNull(await { lookup.triangulate(true, "key", ctx) }) } finally { cut.stop(0) }
    }

    @Test
    fun refusedOrTimedOutScanBelowApi28ResumesOnce() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static and shared by later tests in this run, so it is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        try {
            // The scan fails to start, so the scanner returns an empty list at once.
            shadowOf(wifi).setStartScanSucceeds(false)
            var scanned: List<WifiAccessPoint>? = null
            // The caller goes on working after the scan, as the lookup does
            CoroutineScope(Dispatchers.Unconfined).launch { scanned = WifiScanner(wifi).scanAccessPoints(ctx); awaitCancellation() }
            assertEquals(emptyList<WifiAccessPoint>(), scanned)
            // The late results broadcast must not resume the finished call a second time; a
            // resumed continuation throws if resumed again.
            ctx.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            // A scan that outlasts the nine seconds: its late results do not resume again
            shadowOf(wifi).setStartScanSucceeds(true)
            scanned = null
            CoroutineScope(Dispatchers.Unconfined).launch { scanned = WifiScanner(wifi).scanAccessPoints(ctx); awaitCancellation() }
            // Ten seconds passes the nine-second limit, so the scan resumes with an empty list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(emptyList<WifiAccessPoint>(), scanned)
            ctx.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun reverseGeocode() {
        // A null LocationManager is enough here, because geocode gets its coordinates from the
        // caller.
        val locator = LocatorImpl(GeoLocationLookup(client, null, null), LocationFetcher(null))
        fun geocode(info: Locator.Info): Any {
            var out: Any? = null
            locator.geocode(client, ctx, info, "key", object : LocationCallback() {
                override fun onLocation(info: Locator.Info) { out = info }
                override fun onError(error: LocationError) { out = error }
            })
            return waitFor { out }
        }
        val place = geocode(Locator.Info(34.05, -118.24, LocationMethod.IP))
        assertEquals(Locator.Info(34.05, -118.24, LocationMethod.IP, "US", "CA", "los angeles", "Los Angeles", "90012"), place)
        val sent = GoogleGeoStandIn.received.size
        // An Info that already has its place fields comes back unchanged, without a request.
        assertEquals(place, geocode(place as Locator.Info)) // already placed: no request
        assertEquals(sent, GoogleGeoStandIn.received.size)
    }
}
