/*
 * Pairs a section id with an optional icon URL and renders both as JSON.
 */
package com.brivaza.bfsdk.models.appconfig

import app.serialization.UrlSerializer
import com.brivaza.bfsdk.models.general.BFSerializable
import java.net.URL
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * The icon goes through UrlSerializer because java.net.URL has no built-in kotlinx serializer.
 */
@Serializable
class BFSectionExtension(
    var sectionId: Long,
    @Serializable(with = UrlSerializer::class) var iconUrl: URL? = null
) : BFSerializable {

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
