package com.brivaza.bfsdk.models.appconfig

import app.serialization.UrlSerializer
import kotlinx.serialization.Serializable
import java.net.URL

/**
 * Per-site overrides from the app config, applied by ContentViewModel to the fetched sites.
 */
@Serializable
class BFSiteExtension(
    var siteId: Long,
    var title: String? = null,
    var description: String? = null,
    @Serializable(with = UrlSerializer::class) var backgroundUrl: URL? = null,
    var thumbnailLargeUrl: String? = null,
    var thumbnailMediumUrl: String? = null,
    var thumbnailSmallUrl: String? = null,
    var bannerUrl: String? = null,
    var isPlaylistRows: Boolean = false,
    var iconUrl: String? = null
)
