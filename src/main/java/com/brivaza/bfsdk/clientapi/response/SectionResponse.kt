/*
 * Holds one page of BFSection results plus the pagination and sort fields of BFPageResponse.
 * kotlinx.serialization maps the snake_case JSON keys and uses custom serializers for the sort
 * enums, and toJsonString encodes the object back to JSON.
 */
package com.brivaza.bfsdk.clientapi.response

import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * Only numItems has a default (null), so it can be left out when constructing; every other
 * property must be passed.
 */
@Serializable
class SectionResponse(
    var sections: List<BFSection>,

    // pagination
    override var page: Long,
    @SerialName("item_count")
    override var itemCount: Long?,
    @SerialName("num_items")
    override var numItems: Long? = null,
    @SerialName("num_pages")
    override var numPages: Long,
    @SerialName("per_page")
    override var perPage: Long,
    @SerialName("sort_by")
    @Serializable(with = SortBySerializer::class)
    override var sortBy: BFSortableEnums.SortBy?,
    @SerialName("sort_dir")
    @Serializable(with = SortDirSerializer::class)
    override var sortDir: BFSortableEnums.SortDir?,
): BFSerializable, BFPageResponse() {

    override fun toJsonString(): String {
        val serializer = BFSerializable.serializer
        // Looks up the serializer for SectionResponse through the shared instance's serializers
        // module, then encodes with that same instance so its settings apply.
        return serializer.encodeToString(serializer.serializersModule.serializer(typeOf<SectionResponse>()), this)
    }
}
