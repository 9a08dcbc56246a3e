/*
 * Request body carrying a device GUID and broadcast ID, which it turns into JSON itself through
 * the shared BFSerializable string format.
 */
package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlin.reflect.typeOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer

/**
 * Request object for app auth start endpoint.
 */
@Serializable
class AppAuthStartRequest(
     @SerialName("device_guid")  val deviceGuid: String,
     @SerialName("broadcast_id")  val broadcastId: Long
) : BFSerializable {

    override fun toJsonString(): String {
        val format: StringFormat = BFSerializable.serializer
        // The format's settings apply to the encoding, and the fields are written under their
        // SerialName keys, device_guid and broadcast_id.
        return format.encodeToString(format.serializersModule.serializer(typeOf<AppAuthStartRequest>()), this)
    }
}
