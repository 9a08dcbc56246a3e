/*
 * Describes one app by its source URL and title, plus an optional description, two behavior flags
 * and four optional URLs, and encodes itself as JSON through the shared BFSerializable serializer.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import java.net.URL
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.UrlSerializer

@Serializable
class BFApp (
    var srcUrl: String,
    var title: String,
    var description: String? = null,
    // Behavior
    var isNewWindow: Boolean = false,
    var isActive: Boolean = false,

    // All of these are optional
    @Serializable(with = UrlSerializer::class)
    var thumbnailSmallUrl: URL? = null,
    @Serializable(with = UrlSerializer::class)
    var thumbnailMediumUrl: URL? = null,
    @Serializable(with = UrlSerializer::class)
    var thumbnailLargeUrl: URL? = null,

    @Serializable(with = UrlSerializer::class)
    var webUrl: URL? = null,


): BFSerializable {

    override fun toJsonString(): String {
        // The reified call picks BFApp's generated serializer from the static type of this.
        return BFSerializable.serializer.encodeToString(this)
    }
}
