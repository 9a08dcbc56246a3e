/*
 * Models one configurable row as a Type tag, titles and nullable parameter objects for the
 * different row kinds, and turns it into JSON through the shared BFSerializable serializer.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonNames

@Serializable
class BFRow(
    var type: Type,
    var title: String,
    var mobileTitle: String? = null,
    var broadcastSearchParams:BFBroadcastSearch? = null,
    var siteSearchParams: BFSiteSearch? = null,
    var embeddedAppParams: BFEmbeddedApp? = null,
    var settingsParams: BFSettings? = null,
    var newsParams: BFNews? = null,
    val videoSourceScheduleSearchParams: VideoSourceScheduleParams? = null,
    var sponsorsParams: BFSponsorsParams? = null
): BFSerializable {
    override fun toJsonString(): String {
        // Whether null or default-valued parameter fields appear in the output depends on how that
        // shared serializer is configured.
        return BFSerializable.serializer.encodeToString(this)
    }
    @Serializable
    enum class Type {
        /**
         * EmbeddedApp has no SerialName, so it is written as "EmbeddedApp", but decoding also
         * accepts "embeddedApp" and "embedded_app".
         */
        @SerialName("broadcast") Broadcast, @SerialName("site") Site, @JsonNames("embeddedApp", "embedded_app") EmbeddedApp, @SerialName("news") News, @SerialName("settings") Settings, @SerialName("sponsors") Sponsors, @SerialName("videoSourceSchedule") VideoSourceSchedule
    }
}
