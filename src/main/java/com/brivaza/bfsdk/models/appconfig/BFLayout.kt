/*
 * Describes one screen layout that is decoded from and encoded to JSON. It holds a layout type,
 * optional image URLs, optional simulated-live or live-linear parameters and a list of rows. The
 * URL fields go through UrlSerializer. toJsonString writes the object with the shared
 * BFSerializable serializer, and the computed getters read per-row parameters out of rows.
 */
package com.brivaza.bfsdk.models.appconfig

import app.serialization.UrlSerializer
import com.brivaza.bfsdk.models.general.BFSerializable
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Only type has no default, so decoding fails when it is absent, while every other property falls
 * back to its default.
 */
@Serializable
class BFLayout(
    var mobileTitle: String? = null,
    var type: Type,
    @Serializable(with = UrlSerializer::class) var backgroundUrl: URL? = null,
    @Serializable(with = UrlSerializer::class) var bannerUrl: URL? = null,
    @SerialName("allowSiteBanners") var allowChildBanners: Boolean = false,
    @Serializable(with = UrlSerializer::class) var mobileBackgroundUrl: URL? = null,
    @Serializable(with = UrlSerializer::class) var logoUrl: URL? = null,
    var simulatedLiveParams: BFSimulatedLive? = null,
    var liveLinearParams: BFLiveLinear? = null,
    var rows: ArrayList<BFRow> = arrayListOf()
) : BFSerializable {

    @Serializable
    enum class Type {
        /**
         * JSON carries the serial names, so "simulatedLive" decodes to SimulatedLive.
         */
        @SerialName("rows") Rows,
        @SerialName("image") Image,
        @SerialName("simulatedLive") SimulatedLive,
        @SerialName("liveLinear") LiveLinear,
        @SerialName("search") Search
    }

    /**
     * The getters below have no backing fields, so this output never includes them.
     */
    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }

    // Each of these returns the params of the first row of the matching type, or null if there is none.
    val sponsorsParams: BFSponsorsParams? get() = rows.find { row -> row.type == BFRow.Type.Sponsors }?.sponsorsParams
    val newsParams: BFNews? get() = rows.find { row -> row.type == BFRow.Type.News }?.newsParams
    val embeddedAppParams: BFEmbeddedApp? get() = rows.find { row -> row.type == BFRow.Type.EmbeddedApp }?.embeddedAppParams
    val settingsParams: BFSettings? get() = rows.find { row -> row.type == BFRow.Type.Settings }?.settingsParams
    val broadcastSearchParams: BFBroadcastSearch? get() = rows.find { row -> row.type == BFRow.Type.Broadcast }?.broadcastSearchParams
    val siteSearchParams: BFSiteSearch? get() = rows.find { row -> row.type == BFRow.Type.Site }?.siteSearchParams
    /**
     * Each call scans rows again.
     */
    val videoSourceScheduleSearchParams: VideoSourceScheduleParams? get() = rows.find { row -> row.type == BFRow.Type.VideoSourceSchedule }?.videoSourceScheduleSearchParams

}
