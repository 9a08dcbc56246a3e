package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Request object carrying a user token and the broadcast it applies to
 */
@Serializable
class TokenUserStatusRequest(
    val token: String,
    @SerialName("broadcast_id")
    val broadcastId: Long
) : BFSerializable {

    override fun toJsonString(): String {
        val serializer = BFSerializable.serializer
        // Uses the shared BFSerializable format, so the JSON has "token" and "broadcast_id" keys.
        return serializer.encodeToString(this)
    }
}
