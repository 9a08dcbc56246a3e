/*
 * Holds a required title, an optional description and an auto-mute flag that defaults to false,
 * and encodes itself to JSON with the serializer shared through BFSerializable.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFSimulatedLive(var title: String,
                      var description: String? = null,
                      var isAutoMute: Boolean = false) : BFSerializable {

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
