/*
 * Identifies a content view model by config URL and configuration type, and encodes itself to JSON
 * with the shared serializer.
 */
package com.brivaza.bfsdk.viewmodels.content

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class ContentViewModelKey(val appConfigUrl: String, val configurationType: ContentViewModelConfigureType): BFSerializable {
    override fun toJsonString(): String =
        BFSerializable.serializer.encodeToString(this)
}
