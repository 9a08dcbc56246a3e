/*
 * Holds one sponsor entry: a title, a web link kept as plain text, and three optional thumbnail
 * sizes stored as URLs and converted through UrlSerializer.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import java.net.URL
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.UrlSerializer

@Serializable
data class BFSponsor (
    val title: String,
    val webUrl: String,
    @Serializable(UrlSerializer::class)
    var thumbnailSmallUrl: URL? = null,
    @Serializable(UrlSerializer::class)
    var thumbnailMediumUrl: URL? = null,
    @Serializable(UrlSerializer::class)
    var thumbnailLargeUrl: URL? = null,
) : BFSerializable {

    /**
     * The generated BFSponsor serializer is chosen from the static type of this, so the output
     * uses the property names above as JSON keys.
     */
    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
