/*
 * Holds a label with an optional URL and encodes itself to JSON through the shared BFSerializable
 * serializer.
 */
package com.brivaza.bfsdk.models.appconfig

import app.serialization.UrlSerializer
import com.brivaza.bfsdk.models.general.BFSerializable
import java.net.URL
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFLink (
    var label:String,
    @Serializable(with = UrlSerializer::class)
    var url: URL? = null
    ) :BFSerializable {
        override fun toJsonString(): String {
            return BFSerializable.serializer.encodeToString(this)
        }
    }
