/*
 * Carries a domain with optional lists of site and section ids, and encodes itself to JSON with
 * the serializer that BFSerializable shares.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFVCloud(
    @SerialName("domain")
    var domain: String,
    @SerialName("siteIds")
    var siteIds: ArrayList<Long>? = null,
    @SerialName("sectionIds")
    var sectionIds: ArrayList<Long>? = null
): BFSerializable {

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
