/*
 * Holds an optional RSS feed URL and encodes itself to JSON through the shared serializer held by
 * BFSerializable.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import java.net.URL
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.UrlSerializer

@Serializable
class BFNews: BFSerializable {
    /**
     * kotlinx.serialization has no built-in serializer for java.net.URL, so this field names a
     * custom one.
     */
    @Serializable(with = UrlSerializer::class)
    var networkRssUrl: java.net.URL? = null

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
