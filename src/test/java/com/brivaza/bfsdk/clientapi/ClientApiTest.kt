package com.brivaza.bfsdk.clientapi

import android.app.Application
import app.api.ApiEndpoint
import com.brivaza.bfsdk.Stand
import com.brivaza.bfsdk.Stand.DOMAIN
import com.brivaza.bfsdk.await
import com.brivaza.bfsdk.idleUntil
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.clientapi.request.AppAuthStartRequest
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.request.CurrentVideoSourceScheduleRequest
import com.brivaza.bfsdk.clientapi.request.PlaylistRequest
import com.brivaza.bfsdk.clientapi.request.SectionRequest
import com.brivaza.bfsdk.clientapi.request.SiteRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserCodeRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLogOutRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLoginRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserStatusRequest
import com.brivaza.bfsdk.clientapi.request.VideoSourceScheduleRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.enums.DeviceType
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/**
 * A plain Application, so these calls run without the app's own start-up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClientApiTest {
    private val client = Stand.client()

    /**
     * A call that succeeds has no exception, and the cast then throws, failing the test.
     */
    private fun failure(block: suspend () -> Any): APIError =
        runCatching { await(block) }.exceptionOrNull() as APIError

    @Test
    fun contentCallsReturnParsedResponses() {
        val config = await { client.fetchAppConfigAsync("http://$DOMAIN/appconfig/android.json") }
        assertEquals(DOMAIN, config.vCloud.domain)
        assertEquals("http://$DOMAIN/appconfig/android.json", config.appConfigSrcUrl)
        val tv = await { client.fetchAppConfigForPlatformAsync(DeviceType.AndroidTV, "http://$DOMAIN/appconfig/android.json") }
        // The TV request is answered with tv.json, not the file passed in.
        assertEquals("http://$DOMAIN/appconfig/tv.json", tv.appConfigSrcUrl)

        // Compared as sets, so order does not matter.
        assertEquals(setOf(1L, 3L), await { client.fetchSitesAsync(SiteRequest(siteIds = arrayListOf(1, 3), page = 1), DOMAIN) }.sites.map { it.id }.toSet())
        assertEquals(4, await { client.fetchSectionsAsync(SectionRequest(page = 1), DOMAIN) }.sections.size)
        assertEquals(2, await { client.fetchPlaylistsAsync(PlaylistRequest(siteIds = arrayListOf(3), page = 1), DOMAIN) }.playlists.size)

        val request = BroadcastRequest(page = 1, list = BFBroadcastEnums.ListType.Streaming, title = "live")
        val live = await { client.fetchBroadcastsAsync(request, DOMAIN) }.broadcasts
        // The title filter matches "live" regardless of case.
        assertTrue(live.isNotEmpty() && live.all { it.status == BFBroadcastEnums.Status.Streaming && it.title.contains("Live", true) })
        assertTrue(live.all { it.domain == DOMAIN })

        val schedules = await { client.fetchVideoSourceSchedulesAsync(VideoSourceScheduleRequest(sites = arrayListOf(2), page = 1), DOMAIN) }
        assertEquals(listOf("Match Day"), schedules.videoSourceSchedules!!.map { it.title })
        assertEquals(DOMAIN, await { client.fetchCurrentVideoSourceScheduleAsync(CurrentVideoSourceScheduleRequest(1), DOMAIN) }.broadcast!!.domain)

        val vmap = await { client.fetchVMAPAsync(live[0].id, DOMAIN) }
        assertEquals(live[0].id, vmap.broadcastId)
        assertTrue(vmap.contentUri.startsWith("http://$DOMAIN/"))
    }

    @Test
    fun pagesCarryCountsAndFiltersBySections() {
        // Two per page over section 10 gives more than one page.
        val first = await { client.fetchBroadcastsAsync(BroadcastRequest(page = 1, perPage = 2, sectionIds = arrayListOf(10)), DOMAIN) }
        assertEquals(2, first.broadcasts.size)
        assertTrue(first.numPages > 1 && first.broadcasts.all { it.sectionId == 10L })
        // Filtering by the slug "news" returns site 1's broadcasts or shared ones.
        val bySlug = await { client.fetchBroadcastsAsync(BroadcastRequest(page = 1, sites = arrayListOf("news")), DOMAIN) }
        assertTrue(bySlug.broadcasts.isNotEmpty() && bySlug.broadcasts.all { it.siteId == 1L || it.isShared })
        // Asking for the last page returns that page number.
        val last = await { client.fetchBroadcastsAsync(BroadcastRequest(page = first.numPages, perPage = 2, sectionIds = arrayListOf(10)), DOMAIN) }
        assertEquals(first.numPages, last.page)
    }

    @Test
    fun signInByCodeLinksTheDeviceAndLogsOut() {
        // A fresh device id, so no link from another run or test applies.
        val device = "device-${System.nanoTime()}"
        val start = await { client.fetchAppAuthStartAsync(AppAuthStartRequest(device, 105), DOMAIN) }
        assertFalse(start.authorized)
        val code = await { client.fetchTokenUserCodeAsync(TokenUserCodeRequest(device), DOMAIN) }.code
        assertEquals(start.code, code)
        // No user exists before the login page is loaded.
        assertEquals(null, await { client.loginTokenUserAsync(TokenUserLoginRequest(device), DOMAIN) }.user)

        val loginUrl = client.tokenUserLoginUrl(device, "fyntv", "fyntv.example", "/login", inDomain = DOMAIN)
        assertTrue(loginUrl.startsWith("http://$DOMAIN/auth/app?device_guid=$device&redirect="))
        // Loading the login page links the device to a user.
        OkHttpClient().newCall(Request.Builder().url(loginUrl).build()).execute().close()

        val user = await { client.loginTokenUserAsync(TokenUserLoginRequest(device), DOMAIN) }.user!!
        assertTrue(await { client.fetchTokenUserStatusAsync(TokenUserStatusRequest(user.token, 104), DOMAIN) }.success)
        assertTrue(await { client.logOutTokenUserAsync(TokenUserLogOutRequest(user.token), DOMAIN) }.success)
        // Once logged out, the token is refused with 401.
        assertEquals(401, failure { client.fetchTokenUserStatusAsync(TokenUserStatusRequest(user.token, 104), DOMAIN) }.code)
    }

    @Test
    fun urlBuildersPointAtTheDomain() {
        // The default code URL uses https for the given host, whatever the client's own scheme.
        assertEquals("https://cms.test/auth/code", client.defaultAuthCodeUrlString("cms.test"))
        val pay = client.payWallRedirectUrl("C0DE", 105, "fyntv", "fyntv.example", "/purchase", mapOf("b" to "105"), DOMAIN)
        assertEquals("http://$DOMAIN/purchase/broadcast/105?code=C0DE&redirect=fyntv%3A%2F%2Ffyntv.example%2Fpurchase%3Fb%3D105", pay)
        // a null field sends no parameter
        assertEquals(listOf("s" to "a,b"), ApiEndpoint.Broadcasts.flattenParams(Json.parseToJsonElement("""{"t":null,"s":["a","b"]}""")))
    }

    @Test
    fun callsTakeAnAccentedAppNameAndEndWhenTheCallerIsCancelled() {
        // Reset in finally, so other tests run with no app name.
        BFPlayer.appName = "Café Été"
        try {
            assertEquals(4, await { client.fetchSectionsAsync(SectionRequest(page = 1), DOMAIN) }.sections.size)
        } finally { BFPlayer.appName = null }
        // Cancelled before any answer; the job must still complete within 3 s.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { client.fetchSectionsAsync(SectionRequest(page = 1), DOMAIN) }
        job.cancel()
        idleUntil(3) { job.isCompleted }
    }

    @Test
    fun errorsCarryTheirCodes() {
        assertEquals(404, failure { client.fetchVMAPAsync(999_999, DOMAIN) }.code)
        // An XML body is not config JSON, so it is a parse error.
        assertEquals(BFClient.PARSE_ERROR, failure { client.fetchAppConfigAsync("http://$DOMAIN/news/rss.xml") }.code)
        // With nothing answering on port 9, the connection fails as an I/O error.
        assertEquals(BFClient.HTTP_IO_ERROR, failure { client.fetchAppConfigAsync("http://127.0.0.1:9/none.json") }.code)
        // Port 0 takes any free port. A length of -1 sends 200 with no body, which counts as a CMS
        // error.
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, -1); it.close() }; start()
        }
        try {
            assertEquals(BFClient.CMS_ERROR, failure { client.fetchAppConfigAsync("http://127.0.0.1:${empty.address.port}/c.json") }.code)
        } finally { empty.stop(0) }
    }
}
