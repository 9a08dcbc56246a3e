/*
 * Holds four show/hide flags for site, section, date and title filters, all false by default, and
 * turns them into a JSON string.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFFilter(
    var isShowSitesFilter: Boolean = false,
    var isShowSectionsFilter: Boolean = false,
    var isShowDateFilter: Boolean = false,
    var isShowTitleFilter: Boolean = false
) : BFSerializable {

    override fun toJsonString(): String {
        // The @Serializable annotation generates the serializer that encodeToString selects for
        // this class.
        return BFSerializable.serializer.encodeToString(this)
    }
}
