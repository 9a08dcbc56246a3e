/*
 * Carries an optional sort field and sort direction for sites, alongside the setting's title and
 * description, and encodes itself to JSON through the serializer held on BFSerializable.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

// -----------------------------------------------------------------------------------------------
// EDIT SITE(s)
// Determines how our sites are ordered
// -----------------------------------------------------------------------------------------------
@Serializable
class BFEditSites (
    @Serializable(with = SortBySerializer::class)
    var sortBy: BFSortableEnums.SortBy? = null,

    @Serializable(with = SortDirSerializer::class)
    var sortDir: BFSortableEnums.SortDir? = null,

    override val title: String,
    override val description: String,

    ) : BFSetting, BFSerializable{

    override fun toJsonString(): String {
        // The enum fields go through SortBySerializer and SortDirSerializer rather than the
        // default enum encoding; whether their null defaults appear in the output depends on the
        // serializer's settings.
        return BFSerializable.serializer.encodeToString(this)
    }
}
