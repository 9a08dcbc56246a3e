/*
 * Holds site-search settings and turns them into a JSON string through the shared serializer, with
 * custom serializers for the two optional sort fields.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer

@Serializable
class BFSiteSearch(
    var defaultSiteIds: ArrayList<Long> = arrayListOf(),
    var isAppendFavoriteSites: Boolean = false,
    @Serializable(with = SortBySerializer::class) var sortBy: BFSortableEnums.SortBy? = null,
    @Serializable(with = SortDirSerializer::class) var sortDir: BFSortableEnums.SortDir? = null,
) : BFSerializable {

    override fun toJsonString(): String {
        // Encodes with the shared BFSerializable.serializer instance, so that format's settings
        // decide the output, including how null sort fields are written.
        return BFSerializable.serializer.encodeToString(this)
    }
}
