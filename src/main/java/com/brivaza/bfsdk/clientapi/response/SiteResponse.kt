/*
 * Holds one page of BFSite results, along with the paging and sort metadata that BFPageResponse
 * declares. It turns the whole page back into JSON through the shared BFSerializable serializer.
 */
package com.brivaza.bfsdk.clientapi.response

import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * SerialName maps the snake_case JSON keys to the camelCase properties, and both sort fields use
 * their own serializers. itemCount is the only property with a default value.
 */
@Serializable
class SiteResponse (
    var sites: List<BFSite>,
    override var page: Long,
    @SerialName("item_count") override var itemCount: Long? = null,
    @SerialName("num_items") override var numItems: Long?,
    @SerialName("num_pages") override var numPages: Long,
    @SerialName("per_page") override var perPage: Long,
    @SerialName("sort_by") @Serializable(with = SortBySerializer::class) override var sortBy: BFSortableEnums.SortBy?,
    @SerialName("sort_dir") @Serializable(with = SortDirSerializer::class) override var sortDir: BFSortableEnums.SortDir?
) : BFPageResponse(), BFSerializable {
    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
