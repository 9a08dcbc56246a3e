/*
 * Carries eight optional label strings as a kotlinx-serializable model and turns an instance into
 * a string through the shared format object on BFSerializable.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Singular and plural display labels for broadcasts, sites, sections and apps.
 */
@Serializable
class BFLabels (
    var broadcastLabel: String? = null,
    var broadcastLabelPlural: String? = null,
    var siteLabel: String? = null,
    var siteLabelPlural: String? = null,
    var sectionLabel: String? = null,
    var sectionLabelPlural: String? = null,
    var appLabel: String? = null,
    var appLabelPlural: String? = null
) : BFSerializable {

    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)

}
