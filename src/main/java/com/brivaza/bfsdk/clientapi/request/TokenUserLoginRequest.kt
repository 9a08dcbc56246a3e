/*
 * Carries only a device GUID and encodes it to JSON under device_guid with the shared
 * BFSerializable serializer.
 */
package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class TokenUserLoginRequest(
    @SerialName("device_guid")
    val deviceGuid: String,
): BFSerializable {
    override fun toJsonString(): String {
        // The encoded object has a single field, since device_guid is the only declared property.
        return BFSerializable.serializer.encodeToString<TokenUserLoginRequest>(this)
    }
}
