package com.brivaza.bfsdk.viewmodels

import android.app.Application
import com.brivaza.bfsdk.Stand
import com.brivaza.bfsdk.Stand.DOMAIN
import com.brivaza.bfsdk.await
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.fetchAppConfigAsync
import com.brivaza.bfsdk.clientapi.fetchBroadcastsAsync
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.idleUntil
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.appconfig.BFLayout
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.appconfig.VideoSourceScheduleParams
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelError
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory
import java.util.Date
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewModelsTest {
    private val client = Stand.client()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Fetched when the class is built, so a failing config fetch fails every test here.
     */
    private val config = await { client.fetchAppConfigAsync("http://$DOMAIN/appconfig/android.json") }
    private val all = BFBroadcastSearch()

    @Test
    fun contentIsConfiguredForTheAppSearchAndASiteAndCached() {
        val data = await { ContentViewModelFactory.createAsync(context, client, config) }
        // Sorted because the site order is not part of what is checked.
        assertEquals(listOf(1L, 2L, 3L), data.sites.map { it.id }.sorted())
        val arts = data.sites.first { it.id == 3L }
        assertTrue(arts.title == "Arts Stage" && arts.isPlaylistRows)
        assertEquals("http://$DOMAIN/media/thumb.png", data.sections.first { it.id == 13L }.iconUrl.toString())
        // Reading the cache by data.key gives the same layout that was just built.
        assertEquals(data.layout.rows.size, ContentViewModelFactory.getCachedDataFromKey(context, data.key)!!.layout.rows.size)

        val search = await { ContentViewModelFactory.createForSearchAsync(context, client, config.layout.settingsParams!!.search!!, config) }
        assertEquals(BFLayout.Type.Search, search.layout.type)
        assertEquals(listOf(BFRow.Type.Site, BFRow.Type.Broadcast), search.layout.rows.map { it.type })

        val site = await { ContentViewModelFactory.createForSiteAsync(context, client, arts, config) }
        assertEquals(listOf(3L), site.sites.map { it.id })
        assertTrue(site.layout.rows.isNotEmpty() && site.layout.rows.all { it.broadcastSearchParams!!.playlistId != null })
        // Paths ending in "playlist" are redirected to port 9 on this machine so they fail, while
        // all other requests reach the server.
        val noPlaylists = BFClient(OkHttpClient.Builder().addInterceptor { c ->
            c.proceed(if (c.request().url.encodedPath.endsWith("playlist")) c.request().newBuilder().url("http://127.0.0.1:9/").build() else c.request())
        }.build(), "http://$DOMAIN/")
        assertEquals(ContentViewModelError.FailedToLoadPlayLists,
            runCatching { await { ContentViewModelFactory.createForSiteAsync(context, noPlaylists, arts, config) } }.exceptionOrNull())
    }

    @Test
    fun broadcastRowsPageToTheEnd() {
        val rows = BroadcastRowViewModel(client)
        val refreshed = ArrayList<RowRefresh>()
        rows.updateRowEvent.observeForever { refreshed.add(it) }
        // The 10 matches the sectionId that every broadcast in the row is checked against below.
        rows.addRow(7, BroadcastFilterModel("", 10, null, null), all)
        while (!rows.getRowData(7)!!.isEndOfBroadcastPage()) {
            val before = refreshed.size
            rows.loadMoreBroadcastsForRow(7)
            // Each pass waits for a new refresh event, so no page is requested while one is still
            // loading.
            idleUntil { refreshed.size > before }
        }
        val broadcasts = refreshed.flatMap { it.broadcasts }
        assertTrue(broadcasts.isNotEmpty() && broadcasts.all { it.broadcast.sectionId == 10L })
        // The indices across all pages run 0, 1, 2… with no gaps or repeats.
        assertEquals(broadcasts.indices.toList(), broadcasts.map { it.index.toInt() })

        val list = BroadcastViewModel(client, DOMAIN)
        list.loadMoreBroadcasts(BroadcastFilterModel("", 0, null, null), all)
        // The first load ends either with content to show or at the end of the list.
        idleUntil { list.endOfContent() || !list.isBusy() && list.hasBroadcastsToPresent() }
        while (!list.endOfContent()) {
            list.loadMoreBroadcasts(BroadcastFilterModel("", 0, null, null), all)
            idleUntil { !list.isBusy() }
        }
        val total = await { client.fetchBroadcastsAsync(BroadcastRequest(page = 1, perPage = 100), DOMAIN) }.broadcasts.size
        assertEquals(total, list.getBroadcastCount())
        // An index equal to the count gives null rather than throwing.
        assertNull(list.getBroadcastAt(total))

        // with no filter dates, the search params' date bounds hold
        val cutoff = Date(1_893_456_000_000L)
        val later = BroadcastViewModel(client, DOMAIN)
        // Only the search params carry a date bound here: afterDelta is set to cutoff.time.
        later.loadMoreBroadcasts(BroadcastFilterModel("", 0, null, null), BFBroadcastSearch().apply { afterDelta = cutoff.time })
        idleUntil { !later.isBusy() }
        assertTrue(later.hasBroadcastsToPresent() && (0 until later.getBroadcastCount()).none { later.getBroadcastAt(it)!!.date.before(cutoff) })
    }

    @Test
    fun scheduleRowsPage() {
        val rows = VideoSourceScheduleRowViewModel(client)
        rows.addRow(3, null, VideoSourceScheduleParams(site = arrayListOf(1, 2)))
        rows.loadMoreVideoSourceSchedulesForRow(3)
        idleUntil { rows.update.value != null }
        val update = rows.update.value as VideoSourceScheduleRowViewModelUpdate.VSSRowUpdate
        assertEquals(2, update.videoSourceSchedules.size)
        assertTrue(rows.getRowData(3)!!.isEndOfVideoSourceSchedulePage())
    }

    @Test
    fun aRefreshDropsTheLoadInFlightAndEveryRowsUpdateArrives() {
        val rows = BroadcastRowViewModel(client)
        val refreshed = ArrayList<RowRefresh>()
        rows.updateRowEvent.observeForever { refreshed.add(it) }
        rows.addRow(7, null, all)
        rows.loadMoreBroadcastsForRow(7)
        // The refresh issued right after the load drops that load, so only the refresh's update,
        // from index 0, arrives.
        rows.refreshBroadcastForRow(7)
        val schedules = VideoSourceScheduleRowViewModel(client)
        val updates = ArrayList<VideoSourceScheduleRowViewModelUpdate>()
        schedules.update.observeForever { updates.add(it) }
        schedules.addRow(1, null, VideoSourceScheduleParams(site = arrayListOf(1)))
        schedules.addRow(2, null, VideoSourceScheduleParams(site = arrayListOf(2)))
        schedules.loadMoreVideoSourceSchedulesForRow(1)
        schedules.refreshVideoSourceScheduleForRow(1)
        schedules.loadMoreVideoSourceSchedulesForRow(2)
        Thread.sleep(1000) // every answer is in before the main looper runs
        idleUntil { !rows.getRowData(7)!!.isBusy && listOf(1L, 2L).none { schedules.getRowData(it)!!.isBusy } }
        assertEquals(listOf(0L), refreshed.map { it.fromIndex })
        // Sorted because the two rows' updates may arrive in either order.
        assertEquals(listOf(1L, 2L), updates.map { (it as VideoSourceScheduleRowViewModelUpdate.VSSRowUpdate).rowID }.sorted())
    }

    @Test
    fun userLogsInIsCachedAndLogsOut() {
        val users = UserLoginViewModel()
        var result: Any? = null
        val callback = object : Callback<AppAuthTokenUser, UserLoginError> {
            override fun onSuccess(result: AppAuthTokenUser) { got(result) }
            override fun onFailure(t: UserLoginError) { got(t) }
            fun got(r: Any) { result = r }
        }
        users.loginTokenUser(client, context, DOMAIN, callback)
        idleUntil { result != null }
        // Before the sign-in page is visited, the login fails.
        assertEquals(UserLoginError.FailedToLogin, result)

        val url = client.tokenUserLoginUrl(com.brivaza.bfsdk.BFCache.getGUID(context), "fyntv", "fyntv.example", "/login", inDomain = DOMAIN)
        // Visiting the login URL signs this device in on the server, which the next login call
        // picks up.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close()
        result = null
        users.loginTokenUser(client, context, DOMAIN, callback)
        idleUntil { result != null }
        val user = result as AppAuthTokenUser
        // getLoggedInUser reads the user that loginTokenUser cached.
        assertEquals(user.token, users.getLoggedInUser(context, DOMAIN)!!.token)

        var out: Boolean? = null
        users.logoutTokenUser(client, context, DOMAIN, object : Callback<Boolean, UserLoginError> {
            override fun onSuccess(result: Boolean) { out = result }
            override fun onFailure(t: UserLoginError) { out = false }
        })
        idleUntil { out != null }
        assertTrue(out!!)
        assertNull(users.getLoggedInUser(context, DOMAIN))
    }
}
