/*
 * Bundles domain, app config, sites, sections, layout, theme colors and key into one value that
 * encodes itself to JSON.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Every property type must itself be serializable for the generated serializer to compile.
 */
@Serializable
/**
 *  Content configuration that can be serialized to JSON
 */
data class SerializableContentData(
    val domain: String,
    val appConfig: BFAppConfig,
    val sites: ArrayList<BFSite>,
    val sections: ArrayList<BFSection>,
    val layout: BFLayout,
    val primaryThemeColor: Int,
    val secondaryThemeColor: Int,
    val key: ContentViewModelKey
) : BFSerializable {
    override fun toJsonString() : String{
        // Formatting follows the shared BFSerializable.serializer instance.
        return BFSerializable.serializer.encodeToString(this)
    }
}
