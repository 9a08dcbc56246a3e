package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFPlaylist(var id: Long, var title: String) : BFSerializable {
    /**
     * Neither field has a default, so both are always written.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
