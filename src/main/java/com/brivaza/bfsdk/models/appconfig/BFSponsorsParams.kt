/*
 * Wraps an optional list of sponsors so it can be sent or stored as one JSON object.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFSponsorsParams(
    val sponsors: ArrayList<BFSponsor>? = null
) : BFSerializable {

    /**
     * Each list element is encoded through BFSponsor's own serializer.
     */
    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
