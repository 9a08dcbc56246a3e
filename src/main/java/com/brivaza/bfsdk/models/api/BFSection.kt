package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFSection(
    var id: Long,
    var title: String,
    @SerialName("icon_url") var iconUrl: String? = null
) : BFSerializable {
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
