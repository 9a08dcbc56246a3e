package com.brivaza.bfsdk.models

import android.app.Application
import com.brivaza.bfsdk.BFVersion
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.api.DateSpan
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import com.brivaza.bfsdk.models.general.arrayFromJsonString
import com.brivaza.bfsdk.models.vmap.VMAP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import telverex.XmlParser
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModelsTest {
    /**
     * Two ad breaks and a VMAP extension that follows an unrelated "Other" extension. The content
     * URL and the pre-roll tag URI carry surrounding whitespace, which the assertions below expect
     * trimmed.
     */
    private val vmapXml = """<VMAP>
 <AdBreak timeOffset="00:00:00.00" breakId="pre"><Extensions><Extension type="VolarAdBreakExtension">
  <Roll>pre-roll</Roll><AdSource weight="1"><AdTagURI> http://ads.test/pre </AdTagURI></AdSource></Extension></Extensions></AdBreak>
 <AdBreak breakId="mid"><Extensions><Extension type="VolarAdBreakExtension">
  <Roll>mid-roll</Roll><Count>2</Count><AdSource weight="3"><AdTagURI>http://ads.test/mid?t=[timestamp]&amp;c=[CACHEBREAKER]</AdTagURI></AdSource></Extension></Extensions></AdBreak>
 <Extensions><Extension type="Other"/><Extension type="VolarVMAPExtension">
  <Content type="live" geoblocked="true" usePaidGeoLocation="true" allowIpLookup="false" googleMapsApiKey="mk" dvr="true" streaming="true" duration="01:02:03.500">
   http://media.test/live.m3u8</Content>
  <Site id="3" name="Sports"/>
  <Notifiers><File stateUrl="http://media.test/state.json" eventUrl="http://media.test/ev"/></Notifiers>
  <Stats><Kinesis streamName="views" region="us-east-1" key="K" secret="S" heartbeat="30"/></Stats>
  <MiscInfo currentTime="1700000000" prerollTimeout="5" uuid="u-1"/>
  <NetworkID>http://media.test/netid.mp4</NetworkID>
  <Broadcast id="12" title="Final" status="Streaming"/>
 </Extension></Extensions>
</VMAP>"""

    @Test
    fun vmapParsesContentGeoAdsAndStats() {
        val vmap = VMAP.create(XmlParser.deserialize(vmapXml))
        assertEquals("http://media.test/live.m3u8", vmap.contentUri)
        assertTrue(vmap.isContentLive && vmap.isDvr && vmap.isStreaming)
        // "01:02:03.500" is 3600 + 120 + 3 + 0.5 = 3723.5 seconds; the delta of 0.0 demands an
        // exact value.
        assertEquals(3723.5, vmap.duration, 0.0)
        assertEquals("http://media.test/state.json", vmap.stateUrl)
        assertTrue(vmap.isGeoblocked && vmap.usePaidGeoLocation())
        assertFalse(vmap.allowIpLookup())
        assertEquals("mk", vmap.googleMapsApiKey)
        assertEquals(3, vmap.siteId)
        assertEquals(12L, vmap.broadcastId)
        assertEquals(BFBroadcastEnums.Status.Streaming, vmap.broadcastStatus)
        assertEquals(5, vmap.prerollTimeout)
        assertEquals("http://media.test/netid.mp4", vmap.networkId)
        assertEquals(30, vmap.kinesisInfo!!.heartbeat)
        assertEquals("views", vmap.kinesisInfo!!.streamName)
        // Ad URLs are compared after trimming; the pre-roll tag has no placeholders, so it comes
        // back unchanged.
        assertEquals(listOf("http://ads.test/pre"), vmap.prerolls.map { it.pickAdUrl() })
        val mid = vmap.getNextMidroll()!!
        // each request carries its own timestamp and cache-breaker
        assertTrue(mid.pickAdUrl().matches(Regex("http://ads\\.test/mid\\?t=\\d{13}&c=\\d+")))
        assertNotEquals(mid.pickAdUrl(), mid.pickAdUrl())
        assertEquals(2, mid.count)
        // one midroll: it is handed out again once all were returned
        assertEquals(mid, vmap.getNextMidroll())
    }

    @Test
    fun vmapRefusesAnotherRootAndLeavesGeoFlagsOffWhenNotGeoblocked() {
        // A root other than VMAP throws NotImplementedError rather than returning an empty model.
        assertThrows(NotImplementedError::class.java) { VMAP.create(XmlParser.deserialize("<VAST/>")) }
        // Only the geoblocked attribute is removed. usePaidGeoLocation="true" and
        // googleMapsApiKey="mk" stay in the XML.
        val plain = VMAP.create(XmlParser.deserialize(vmapXml.replace("geoblocked=\"true\"", "")))
        assertFalse(plain.isGeoblocked || plain.usePaidGeoLocation())
        // Without geoblocking, the key getter returns this literal text instead of the "mk" still
        // present in the content element.
        assertEquals("null maps Key", plain.googleMapsApiKey)
    }

    @Test
    fun appConfigDecodesAndChecksVersionOverride() {
        // "extra" is a key the model does not declare, so decoding must ignore unknown keys.
        val json = """{"title":"FynTV","whiteLabeled":true,"extra":1,"vCloud":{"domain":"127.0.0.1:8080","siteIds":[1,2]},
            "layout":{"type":"rows","rows":[{"type":"broadcast","title":"Live","broadcastSearchParams":{"siteIds":[1],"list":"live"}},
              {"type":"embedded_app","title":"Apps","embeddedAppParams":{"embeddedApps":[{"srcUrl":"http://a.test/c.json","title":"A"}]}},
              {"type":"settings","title":"Settings","settingsParams":{"search":{"title":"Search","description":"d"},"about":{"title":"About","description":"d","contactEmail":"e@test"}}}]},
            "siteLayout":{"type":"rows"},"labels":{"siteLabel":"Site"},"authCodeUrl":"http://127.0.0.1:8080/auth/code",
            "siteExtensions":[{"siteId":1,"isPlaylistRows":true}],
            "deviceOverride":{"androidMobile":"http://127.0.0.1:8080/android.json","androidMobileMinUnlockedVersion":"3.3.100"}}"""
        val config = BFSerializable.deserialize<BFAppConfig>(json)!!
        assertEquals("127.0.0.1:8080", config.vCloud.domain)
        assertEquals(BFRow.Type.EmbeddedApp, config.layout.rows[1].type)
        assertEquals(BFBroadcastEnums.ListType.Live, config.layout.broadcastSearchParams!!.list)
        // Items come back in the order search, then about.
        assertEquals(listOf("Search", "About"), config.layout.settingsParams!!.getItems().map { it.title })
        assertTrue(config.siteExtensions!![0].isPlaylistRows)
        // The "android" platform reads the androidMobile entry of deviceOverride.
        assertEquals("http://127.0.0.1:8080/android.json", config.getAppConfigOverride("android").toString())
        // Against a minimum unlocked version of "3.3.100", the first version code passes and the
        // lower one fails.
        assertTrue(config.meetsVersionOverride(310303120, "android"))
        assertFalse(config.meetsVersionOverride(310303090, "android"))
        // "androidtv" has no entry in deviceOverride, so no version meets the override.
        assertFalse(config.meetsVersionOverride(310303120, "androidtv"))
    }

    @Test
    fun bfVersionComparesNumerically() {
        // Components compare as numbers: 10 > 9, though "1.10" sorts before "1.9" as text.
        assertTrue(BFVersion("1.10") > BFVersion("1.9"))
        // Trailing zero components do not count, so equality ignores the ".0".
        assertEquals(BFVersion("1.2"), BFVersion("1.2.0"))
        // hashCode agrees with equals, so a set keeps only one of the two.
        assertEquals(1, hashSetOf(BFVersion("1.2"), BFVersion("1.2.0")).size)
    }

    @Test
    fun modelsAndCustomSerializersRoundTrip() {
        // Nullable fields are sent as explicit nulls, and require_login and date go through custom
        // serializers.
        val broadcastJson = """{"id":7,"site_id":1,"site_title":"S","section_id":2,"section_title":"T","title":"Game",
            "status":"streaming","hidden":false,"embed_code":"<iframe src=\"http://e.test/7\"></iframe>","region_blocking":true,
            "domain_blocking":false,"shared_sites":[],"shared":false,"date":"2026-12-01T10:00:00","require_login":"ppv",
            "timezone":null,"large_image":"http://i.test/l.png","medium_image":null,"small_image":null}"""
        val broadcast = BFSerializable.deserialize<BFBroadcast>(broadcastJson)!!
        // The second decode reads the model's own output, so each custom serializer must write
        // what it reads.
        val again = BFSerializable.deserialize<BFBroadcast>(broadcast.toJsonString())!!
        assertEquals(BFBroadcastEnums.Status.Streaming, again.status)
        assertEquals("e.test/7", again.embedSrcUrl)
        assertEquals("http://i.test/l.png", again.largeImage.toString())
        assertEquals(broadcast.date, again.date)
        assertEquals(broadcast.requireLogin, again.requireLogin)
        // Only the status value contains "streaming", so only the status changes; "unset" maps to
        // Unset.
        assertEquals(BFBroadcastEnums.Status.Unset, BFSerializable.deserialize<BFBroadcast>(broadcastJson.replace("streaming", "unset"))!!.status)
        // the shared date parser gives each of several threads its own broadcast's date
        val other = BFSerializable.deserialize<BFBroadcast>(broadcastJson.replace("2026-12-01T10:00:00", "1999-03-04T05:06:07"))!!
        val expected = listOf(broadcast.date, other.date)
        val wrong = AtomicInteger()
        (0..3).map { i -> thread { repeat(2000) { if (runCatching { listOf(broadcast, other)[i % 2].date }.getOrNull() != expected[i % 2]) wrong.incrementAndGet() } } }.forEach { it.join() }
        assertEquals(0, wrong.get())

        // A top-level JSON array decodes into a list; here large_image stays a String, unlike the
        // URL on BFBroadcast.
        val sites = """[{"id":1,"title":"News","large_image":"http://i.test/1.png"}]""".arrayFromJsonString<BFSite>()!!
        assertEquals("http://i.test/1.png", sites[0].largeImage)

        val search = BFSerializable.deserialize<BFBroadcastSearch>(
            """{"viewerStatus":3,"sortBy":"date","sortDir":"DESC","list":"upcoming"}""")!!
        val searchAgain = BFSerializable.deserialize<BFBroadcastSearch>(search.toJsonString())!!
        assertEquals(3L, searchAgain.viewerStatus!!.rawValue)
        assertEquals(BFSortableEnums.SortBy.date, searchAgain.sortBy)
        assertEquals(BFSortableEnums.SortDir.Desc, searchAgain.sortDir)

        // "to" is left null to check that a null end survives the round trip.
        val span = DateSpan(Date(1_700_000_000_000L), null)
        val spanAgain = BFSerializable.deserialize<DateSpan>(span.toJsonString())!!
        assertEquals(span.from, spanAgain.from)
        assertNull(spanAgain.to)
    }
}
