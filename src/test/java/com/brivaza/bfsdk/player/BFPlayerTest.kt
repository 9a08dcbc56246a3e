package com.brivaza.bfsdk.player

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.cache.VmapContainer
import app.liveplayer.PlayerStateMachine
import app.authstore.BroadcastConcurrencyChecker
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.R
import com.brivaza.bfsdk.Stand
import com.brivaza.bfsdk.adapters.PlayerService
import com.brivaza.bfsdk.await
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.HttpClientProvider
import com.brivaza.bfsdk.clientapi.fetchBroadcastsAsync
import com.brivaza.bfsdk.clientapi.fetchTokenUserStatusAsync
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserStatusRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.idleUntil
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.models.enums.ViewerLimit
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.vmap.VMAP
import com.brivaza.bfsdk.viewmodels.UserLoginError
import com.brivaza.bfsdk.viewmodels.UserLoginViewModel
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.ui.SubtitleView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.KinesisStandIn
import stubs.server.LocalHosts

/**
 * BFPlayer as the app joins it (PlayerActivity: made for a broadcast and started when ready), with the
 * content stand-in serving VMAPs, state files and media, and the IMA and Kinesis stand-ins. ExoPlayer
 * plays for real here (no renderer takes the tracks, so the clock drives it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BFPlayerTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own activity and its own
     * heard and requested lists.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val heard = mutableListOf<String>()
    /**
     * Every URL as requested, recorded before any rewrite, query included.
     */
    private val requested = mutableListOf<String>()
    private lateinit var local: HttpServer
    private val localUrl get() = "http://127.0.0.1:${local.address.port}"

    /** Paths of the content stand-in that a test answers with another of its answers, or with local media. */
    private val rewrites = mutableMapOf<String, String>()
    /**
     * Rewrites match on the encoded path only, so host and query are ignored. The whole URL is
     * replaced, so the original query is not carried over.
     */
    private val rewriting = Interceptor { chain ->
        val request = chain.request().also { requested += it.url.toString() }
        chain.proceed(rewrites[request.url.encodedPath]?.let { request.newBuilder().url(it).build() } ?: request)
    }

    @Before
    fun setUp() {
        // Kinesis PutRecord, reached through the analytics client; a 2-minute live window with captions, made of
        // the stand-in's segment; and a content URL that refuses the signature.
        local = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            KinesisStandIn.register(this)
            serve("/captioned.m3u8", "#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"cc\",NAME=\"English\",LANGUAGE=\"en\",URI=\"cc.m3u8\"\n" +
                "#EXT-X-STREAM-INF:BANDWIDTH=100000,SUBTITLES=\"cc\"\ndvr.m3u8\n")
            // 60 segments of 2 s each make the 120-second live window the tests seek within.
            serve("/dvr.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n" + "#EXTINF:2.0,\nhttp://${Stand.DOMAIN}/media/seg0.ts\n".repeat(60))
            // A single 120 s caption cue covers the whole window, so a cue is showing wherever
            // playback is.
            serve("/cc.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:120\n#EXTINF:120.0,\ncc.vtt\n")
            serve("/cc.vtt", "WEBVTT\n\n00:00:00.000 --> 00:02:00.000\nCaptions\n")
            // A 403 whose body is the error text; the signature test expects that text in the
            // player's message.
            serve("/refused.m3u8", "Signature invalid", 403)
            start()
        }
        // OkHttp runs application interceptors in the order added, so requests are recorded and
        // rewritten before LocalHosts sees them.
        HttpClientProvider.client = OkHttpClient.Builder().addInterceptor(rewriting).addInterceptor(LocalHosts(local.address.port)).build()
        KinesisStandIn.records.clear()
    }

    @After
    fun tearDown() {
        // The client is shared and static; clearing it keeps later tests off this server once it
        // stops.
        HttpClientProvider.client = null
        local.stop(0)
    }

    private fun HttpServer.serve(path: String, body: String, status: Int = 200) = createContext(path) { ex ->
        ex.sendResponseHeaders(status, body.length.toLong())
        ex.responseBody.use { it.write(body.toByteArray()) }
    }

    /** Runs the main looper through [ms] of the device's clock, or until [done], while the player's threads and the stand-ins work. */
    private fun run(ms: Long, done: () -> Boolean = { false }): Boolean {
        // Under Robolectric the uptime clock moves only with idleFor. Each loop advances 20 ms of
        // device time and sleeps 10 ms of real time for background threads, so run(30_000) is 1500
        // loops.
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Plays broadcast [id] as PlayerActivity does: a player for it, started when ready (its access checked first). */
    private fun open(id: Long, isMobile: Boolean = true): BFPlayer {
        val broadcast = await { Stand.client().fetchBroadcastsAsync(BroadcastRequest(id = id, page = 1), Stand.DOMAIN) }.broadcasts.single()
        // The player's own client also goes through rewriting, so its VMAP and state requests are
        // recorded and can be redirected.
        BFPlayer.playerClient = BFClient(OkHttpClient.Builder().addInterceptor(rewriting).build(), "http://${Stand.DOMAIN}/")
        val player = BFPlayer.newInstance(broadcast, isMobile)
        // commitNow creates the view at once; start, message() and click() all need requireView().
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, player).commitNow()
        player.addStateChangeListener(object : StateChangeListener() {
            override fun onStateChange(oldState: PlayerState, newState: PlayerState) { heard += "$oldState>$newState ${player.mediaType}" }
        })
        player.startBroadcastWhenReady(broadcast, activity)
        return player
    }

    /** The player's overlay message while it shows. */
    private fun BFPlayer.message(): String? = requireView().findViewById<View>(R.id.messageOverlay).takeIf { it.visibility == View.VISIBLE }
        ?.let { requireView().findViewById<TextView>(R.id.messageOverlayText).text.toString() }

    /**
     * Read by reflection, so the private field name must stay "contentController".
     */
    private fun BFPlayer.controller() =
        BFPlayer::class.java.getDeclaredField("contentController").apply { isAccessible = true }.get(this) as ContentController?

    /** The broadcast status as the player's state machine holds it, once there is one. */
    private fun BFPlayer.status() = controller()?.let { ContentController::class.java.getDeclaredField("contentListener")
        .apply { isAccessible = true }.get(it) as PlayerStateMachine? }?.broadcastStatus

    private fun BFPlayer.playsContent() = playerState == PlayerState.Playing && mediaType == BFPlayer.MediaType.Content

    /**
     * After the click, 300 ms of device time let the seek or toggle take effect before the
     * assertion.
     */
    private fun BFPlayer.click(id: Int) = requireView().findViewById<View>(id).performClick().also { run(300) }

    @Test
    fun onDemandPlaysPreRollNetworkIdThenContent() {
        val player = open(102)
        assertTrue(run(30_000) { player.playerState == PlayerState.Complete })
        assertTrue(BFCache.fetchLastPreRollPlayTime(activity).time > 0)
        // The pre-roll ends with media type Nothing; the network ID clip plays before the content.
        assertEquals(listOf("AdPlaying>Idle Nothing", "Idle>Buffering NetworkId", "Buffering>Playing NetworkId",
            "Playing>Buffering Content", "Buffering>Playing Content", "Playing>Complete Content"), heard)
    }

    @Test
    fun liveStateFileShowsScheduledAndDelayed() {
        val scheduled = open(103)
        assertTrue(run(10_000) { scheduled.message()?.startsWith("Broadcast is scheduled to begin on 11/06/30 @ 01:00 AM") == true })
        // The Jazz Night broadcast began in 2024; a state file that still says scheduled means it is late.
        rewrites["/state/109.json"] = "http://${Stand.DOMAIN}/state/103.json"
        val late = open(109)
        assertTrue(run(10_000) { late.message() == "Broadcast has been delayed." })
        // The state file is fetched with a cb= query appended; the rewrite still applies because
        // only the path is matched.
        assertTrue(requested.any { it.contains("/state/109.json?cb=") })
    }

    @Test
    fun liveStateFileThatKeepsFailingLetsTheVmapSettleTheStatus() {
        // The local server has no context for this path, so every state request fails.
        rewrites["/state/109.json"] = "$localUrl/gone.json"
        val player = open(109)
        assertTrue(run(30_000) { player.status() == BFBroadcastEnums.Status.Archived })
    }

    @Test
    fun liveStreamingPlaysThenStopsThenIsArchived() {
        // A stream that ends; the state file says stopped, then is gone once the broadcast is archived.
        rewrites["/media/live.m3u8"] = "http://${Stand.DOMAIN}/media/vod.m3u8"
        rewrites["/state/101.json"] = "http://${Stand.DOMAIN}/state/109.json"
        val player = open(101)
        assertTrue(run(20_000) { player.playsContent() })
        assertEquals(null, player.message())
        assertTrue(run(20_000) { player.message() == "Broadcaster is not currently streaming." })
        // The state file now points at an archived broadcast's answer.
        rewrites["/state/101.json"] = "http://${Stand.DOMAIN}/state/102.json"
        assertTrue(run(20_000) { player.message() == "Broadcast is now available for on demand playback" })
        assertEquals(PlayerState.Complete, player.playerState)
    }

    @Test
    fun midRollStartsAndEndsFromId3Frames() {
        val player = open(101)
        assertTrue(run(20_000) { player.playsContent() })
        // The event is fed straight into onMetadata as an ID3 TXXX frame whose value is the JSON
        // array ["onVolarData", event].
        fun id3(event: String) = player.playerInstance!!.onMetadata(Metadata(TextInformationFrame("TXXX", null, listOf("""["onVolarData",$event]"""))))
        id3("""{"event":"adBreakStart","offset":0,"duration":30}""")
        assertEquals(PlayerState.AdPlaying, player.playerState)
        // Content is muted for the length of the break and restored at its end.
        assertEquals(0f, player.volume)
        run(3_000)
        id3("""{"event":"adBreakEnd","offset":0}""")
        assertEquals(PlayerState.Playing, player.playerState)
        assertEquals(1f, player.volume)
        assertTrue(heard.containsAll(listOf("Playing>AdPlaying Content", "AdPlaying>Playing Content")))
        // A break that ends while its ad still loads leaves no ad behind to hold up the next
        id3("""{"event":"adBreakStart","offset":0,"duration":30}""")
        id3("""{"event":"adBreakEnd","offset":0}""")
        assertNull(ContentController.getCurrentAd(player.controller()!!))
        // Leaving the player while a break counts down plays no ad on it
        id3("""{"event":"adBreakStart","offset":0,"duration":30}""")
        activity.supportFragmentManager.beginTransaction().remove(player).commitNow()
        // This part has no assertion; it fails only if something throws after the fragment is
        // removed.
        run(3_000)
    }

    @Test
    fun startingAgainPlaysOnOnePlayer() {
        val player = open(101)
        // A second start while the first VMAP is still loading must not create a second player.
        player.startBroadcastWhenReady(player.broadcast!!, activity) // again, while the first VMAP loads
        assertTrue(run(20_000) { player.playsContent() })
        val first = player.playerInstance!!
        player.startBroadcast(activity)
        // startBroadcast replaces playerInstance, and the old instance must stop playing.
        assertTrue(run(20_000) { player.playerInstance !== first && player.playsContent() })
        assertFalse(first.isPlaying)
    }

    @Test
    fun controlsWork() {
        rewrites["/media/live.m3u8"] = "$localUrl/captioned.m3u8"
        val player = open(101)
        var fullscreen = 0
        player.addFullscreenListener(object : FullscreenListener() { override fun onFullscreen() { fullscreen++ } })
        assertTrue(run(20_000) { player.playsContent() && player.currentTime > 80 }) // at the live edge of the 2-minute window
        val edge = player.currentTime
        player.click(R.id.skipBackButton)
        // Skip-back moves 30 s; the 1 s tolerance absorbs playback between the two reads.
        assertEquals(edge - 30, player.currentTime, 1f)
        player.click(R.id.skipForwardButton)
        assertEquals(edge, player.currentTime, 1f)
        player.click(R.id.playPauseToggle)
        assertFalse(player.isPlaying)
        player.click(R.id.playPauseToggle)
        assertTrue(player.isPlaying)
        // Progress is in milliseconds: 20_000 is 20 s. On mobile the seek is applied when tracking
        // stops.
        val seekBar = player.requireView().findViewById<SeekBar>(R.id.seekBar).apply { progress = 20_000 }
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        run(300)
        assertEquals(20f, player.currentTime, 1f)
        player.click(R.id.liveLabel)
        // Going live returns to the edge; it has moved on meanwhile, hence the 2 s tolerance.
        assertEquals(edge, player.currentTime, 2f)
        player.click(R.id.optionsButton)
        assertTrue(player.textTracks!!.single().isEnabled)
        run(1_000)
        // Reads SubtitleView's private cues field to see what would be drawn.
        val cues = SubtitleView::class.java.getDeclaredField("cues").apply { isAccessible = true } // what the view draws
        assertEquals("Captions", (cues.get(player.requireView().findViewById(R.id.subtitleView)) as List<*>).filterIsInstance<Cue>().single().text.toString())
        player.click(R.id.optionsButton)
        assertFalse(player.textTracks!!.single().isEnabled)
        player.click(R.id.fullscreenButton)
        assertEquals(1, fullscreen)
        // Holding skip-back repeats it until the press ends, also when a parent takes the gesture over
        val held = player.currentTime
        player.requireView().findViewById<View>(R.id.skipBackButton).apply {
            performLongClick()
            // ACTION_CANCEL is what a view receives when a parent intercepts the gesture;
            // repeating must stop on it as well.
            dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        }
        run(2_000)
        assertEquals(held - 28, player.currentTime, 2f)
        // A remote's D-pad: left rewinds 30 s, centre pauses
        val before = player.currentTime
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT))
        run(300)
        assertEquals(before - 30, player.currentTime, 1f)
        // Only the down event is sent; the assertion shows that it alone pauses.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        run(300)
        assertFalse(player.isPlaying)
        // Back and volume keys go on to the system
        assertFalse(player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }

    @Test
    fun backgroundPlaybackMovesIntoPlayerServiceAndBack() {
        val player = open(101)
        assertTrue(run(20_000) { player.playsContent() })
        val service = Robolectric.buildService(PlayerService::class.java).create().get()
        // Binding to PlayerService is answered by this Robolectric-built instance.
        shadowOf(activity.application).setComponentNameAndServiceForBindService(ComponentName(activity, PlayerService::class.java), service.onBind(Intent()))
        player.enableBackgroundPlayback(activity)
        run(1_000)
        // assertSame shows the service holds the same player instance, with no new one made.
        assertSame(player.playerInstance, service.playerHolder)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(player.isPlaying)
        player.disableBackgroundPlayback(activity)
        run(1_000)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(player.isPlaying)
    }

    @Test
    fun analyticsReachKinesisSigned() {
        val player = open(101)
        assertTrue(run(20_000) { player.playsContent() })
        // 32 s covers one 30 s heartbeat plus a 2 s margin.
        run(32_000) // one heartbeat interval of 30 s; the stand-in keeps a record only when its request is signed
        val messages = KinesisStandIn.records.flatMap { Json.parseToJsonElement(it.data).jsonArray }.map { it.jsonObject }
        // Every record goes to one stream, with this device's GUID as the partition key.
        assertTrue(KinesisStandIn.records.all { it.streamName == "stand-in-stats" && it.partitionKey == BFCache.getGUID(activity) })
        assertEquals(listOf("load", "firstplay"), messages.mapNotNull { it["action"]?.jsonPrimitive?.content })
        val heartbeat = messages.single { it["type"]!!.jsonPrimitive.content == "heartbeat" }
        assertEquals(30, heartbeat["heartbeatInterval"]!!.jsonPrimitive.int)
        // About 30 s pass between firstplay and the heartbeat, so timeViewed falls within 20 to
        // 31.
        assertTrue(heartbeat["timeViewed"]!!.jsonPrimitive.int in 20..31)
    }

    @Test
    fun analyticsThatKinesisRefusesWaitForALaterFlush() {
        // Every request whose path is "/" is answered with the 403 until the rewrite is removed.
        rewrites["/"] = "$localUrl/refused.m3u8" // Kinesis is called on "/"
        val player = open(101)
        assertTrue(run(20_000) { player.playsContent() })
        run(5_000)
        // The count uses URLs as recorded before the rewrite, so Kinesis requests still show their
        // own host.
        val tries = requested.count { "amazonaws" in it }
        // Fewer than 20 tries in 5 s shows that failed sends are not retried in a tight loop.
        assertTrue("$tries sends", tries < 20)
        rewrites.remove("/")
        assertTrue(run(15_000) { KinesisStandIn.records.isNotEmpty() })
    }

    @Test
    fun concurrencyKickStopsPlaybackWithItsMessage() {
        // The first test user signs in on the sign-in page; the app logs the device in and caches the user.
        OkHttpClient().newCall(Request.Builder().url("http://${Stand.DOMAIN}/auth/app?device_guid=${BFCache.getGUID(activity)}").build()).execute().close()
        var user: Any? = null
        UserLoginViewModel().loginTokenUser(Stand.client(), activity, Stand.DOMAIN, object : Callback<AppAuthTokenUser, UserLoginError> {
            override fun onSuccess(result: AppAuthTokenUser) { user = result }
            override fun onFailure(t: UserLoginError) { user = t }
        })
        idleUntil { user != null }
        val limits = await { Stand.client().fetchTokenUserStatusAsync(TokenUserStatusRequest((user as AppAuthTokenUser).token, 104), Stand.DOMAIN) }.limit!!
        /** A device checks in for the account's one seat; a zero timeout lets the stand-in drop the older seats first. */
        fun seat(device: String): ViewerLimit? {
            var answer: ViewerLimit? = null
            // apply sets timeout on the shared limits object, so every seat() call checks in with
            // a timeout of 0.
            BroadcastConcurrencyChecker(Stand.client(), device).checkConcurrency(limits.apply { timeout = 0 }, object : Callback<ViewerLimit, APIError> {
                override fun onSuccess(result: ViewerLimit) { answer = result }
                override fun onFailure(t: APIError) = fail("$t")
            })
            idleUntil { answer != null }
            return answer
        }
        seat(BFCache.getGUID(activity)) // this device holds the seat, whatever earlier tests left
        val player = open(104) // one viewer at a time
        assertTrue(run(20_000) { player.playsContent() })
        assertEquals(ViewerLimit.ViewerIsNotKicked, seat("other-device")) // the account's other device takes it over
        // The player finds out about the kick by itself; the test allows up to 35 s for it.
        assertTrue(run(35_000) { player.message() == BFAlertCodes.formatErrorMessage(BFAlertCode.tooManyUsersOnAccount) })
        assertFalse(player.isPlaying)
    }

    @Test
    fun refusedSignatureShowsThePlayerError() {
        rewrites["/media/netid.m3u8"] = "$localUrl/refused.m3u8"
        val player = open(102)
        assertTrue(run(20_000) { player.message() == "Player error: Signature invalid" })
        assertEquals(PlayerState.Error, player.playerState)
        // A stream that is not there is an error too
        rewrites["/media/vod.m3u8"] = "$localUrl/missing.m3u8"
        val missing = open(102)
        // A 404 playlist gives the generic error text, not the server's body.
        assertTrue(run(20_000) { missing.message() == "PlayerView Error.\nPlease try again later." })
        assertEquals(PlayerState.Error, missing.playerState)
    }

    @Test
    fun vmapFetchEndsWhenItsCallerIsCancelled() {
        val broadcast = await { Stand.client().fetchBroadcastsAsync(BroadcastRequest(id = 101, page = 1), Stand.DOMAIN) }.broadcasts.single()
        val container = object : VmapContainer(broadcast, Stand.client()) {
            override fun onVMAPRefreshed(vmap: VMAP?, code: Int?, error: APIError?) {}
            override fun onFirstVmapLoad(vmap: VMAP) {}
            override fun onVMAPFailedParse() {}
        }
        // Unconfined runs the call on this thread up to its first suspension; the cancel comes
        // after that.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { container.refreshVmapAndGetVmap() }
        job.cancel()
        // The container still stores the VMAP after cancellation, and the job has ended rather
        // than hanging.
        assertTrue(run(3_000) { container.vmap != null })
        assertTrue(job.isCompleted)
    }

    @Test
    fun tvControlBarSeeksInMilliseconds() {
        rewrites["/media/live.m3u8"] = "$localUrl/dvr.m3u8"
        val player = open(101, isMobile = false)
        assertTrue(run(20_000) { player.playsContent() && player.currentTime > 80 })
        // On TV the seek is applied by clicking the bar, with progress in milliseconds: 20_000 is
        // 20 s.
        player.requireView().findViewById<SeekBar>(R.id.seekBar).apply { progress = 20_000 }.performClick()
        run(300)
        assertEquals(20f, player.currentTime, 1f)
        player.click(R.id.skipForwardButton)
        // Skip-forward adds 30 s: 20 + 30 = 50.
        assertEquals(50f, player.currentTime, 1f)
    }
}
