/*
 * Holds one page of playlists with its paging and sort fields, maps snake_case JSON keys to the
 * BFPageResponse properties and writes itself back to JSON.
 */
package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.api.BFPlaylist
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer

/**
 * The playlists key keeps its property name, while sortBy and sortDir use their own serializers
 * instead of the generated ones.
 */
@Serializable
class PlaylistResponse(
    var playlists: List<BFPlaylist>,

    @SerialName("page")
    override var page: Long,

    @SerialName("item_count")
    override var itemCount: Long?,

    @SerialName("num_items")
    override var numItems: Long? = null,

    @SerialName("num_pages")
    override var numPages: Long,

    @SerialName("per_page")
    override var perPage: Long,

    @Serializable(with = SortBySerializer::class)
    @SerialName("sort_by")
    override var sortBy: BFSortableEnums.SortBy?,

    @Serializable(with = SortDirSerializer::class)
    @SerialName("sort_dir")
    override var sortDir: BFSortableEnums.SortDir?
) : BFPageResponse(), BFSerializable {

    /**
     * Encodes through the serializer held by BFSerializable, so the output follows that shared
     * configuration.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
