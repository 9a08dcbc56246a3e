/*
 * Holds a setting's title and description plus an optional no-users message, and encodes itself to
 * JSON with the serializer that BFSerializable shares.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFUserManagement(
    @SerialName("noUsers")
    var noUsersMessage: String?,
    override val title: String,
    override val description: String
): BFSetting, BFSerializable {

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
