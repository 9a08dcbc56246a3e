package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.UrlSerializer
import java.net.URL

@Serializable
class BFSite(
    var id: Long,
    var title: String,
    var description: String? = null,
    @SerialName("background_url") @Serializable(with = UrlSerializer::class) var backgroundUrl: URL? = null,
    @SerialName("large_image") var largeImage: String? = null,
    @SerialName("medium_image") var mediumImage: String? = null,
    @SerialName("small_image") var smallImage: String? = null,
    @SerialName("banner_url") var bannerUrl: String? = null,
    @SerialName("icon_url") var iconUrl: String? = null,
    @SerialName("is_playlist_rows") var isPlaylistRows: Boolean = false
) : BFSerializable {
    /**
     * Serial names match the server's snake_case keys. Only backgroundUrl is a URL; the other
     * images stay strings. Fields still at their defaults, null or false, are not written.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
