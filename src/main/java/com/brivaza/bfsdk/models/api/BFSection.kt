package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.UrlSerializer
import java.net.URL

@Serializable
class BFSection(
    var id: Long,
    var title: String,
    @SerialName("icon_url") @Serializable(with = UrlSerializer::class) var iconUrl: URL? = null
) : BFSerializable {
    /**
     * The icon URL goes through UrlSerializer as icon_url and is left out while null.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
