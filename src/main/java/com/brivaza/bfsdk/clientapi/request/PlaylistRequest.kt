package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Request filters for a playlist query: the sites and the page.
 */
@Serializable
class PlaylistRequest(
    @SerialName("site_ids")
    var siteIds: ArrayList<Long>? = null,
    override var page: Long,
    @SerialName("per_page")
    override var perPage: Long = DEFAULT_ITEMS_PER_PAGE,
    @SerialName("sort_by")
    @Serializable(with = SortBySerializer::class)
    override var sortBy: BFSortableEnums.SortBy? = null,
    @SerialName("sort_dir")
    @Serializable(with = SortDirSerializer::class)
    override var sortDir: BFSortableEnums.SortDir? = null
) : BFPageRequest(), BFSerializable {
    /**
     * Uses the shared BFSerializable serializer, so fields appear under their SerialName keys,
     * such as site_ids and per_page, and the sort fields go through their own serializers.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
