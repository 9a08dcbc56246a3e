package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * The broadcast that a video source plays now, if any.
 */
@Serializable
class CurrentVideoSourceScheduleResponse(
    var domain: String? = null,
    var broadcast: BFBroadcast? = null
) : BFSerializable {
    /**
     * Written with the shared format, so a domain or broadcast still null, its default, is left
     * out.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
