/*
 * Holds a search setting's title, description and site-visibility flag, and renders itself as JSON
 * through the shared serializer.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * The flag is read and written under the JSON key showSites, and defaults to false.
 */
@Serializable
class BFSearch(
    @SerialName("showSites") var shouldShowSites: Boolean = false,
    override val title: String,
    override val description: String
) : BFSetting, BFSerializable {

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
