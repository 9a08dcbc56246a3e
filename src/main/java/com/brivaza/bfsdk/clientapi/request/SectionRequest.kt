package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer

@Serializable
class SectionRequest(
    @SerialName("site")
    var site: String? = null,

    @SerialName("sites")
    var sites: ArrayList<Long> = ArrayList<Long>(),

    @SerialName("section_ids")
    var sectionIds: ArrayList<Long> = ArrayList(),

    @SerialName("id")
    var id: Long? = null,

    @SerialName("title")
    var title: String? = null,

    @SerialName("video_id")
    var videoId: Long? = null,

    @SerialName("broadcast_id")
    var broadcastId: Long? = null,

    override var page: Long,

    @SerialName("per_page")
    override var perPage: Long = DEFAULT_ITEMS_PER_PAGE,

    @SerialName("sort_by")
    @Serializable(SortBySerializer::class)
    override var sortBy: BFSortableEnums.SortBy? = null,

    @SerialName("sort_dir")
    @Serializable(SortDirSerializer::class)
    override var sortDir: BFSortableEnums.SortDir? = null
): BFPageRequest(), BFSerializable {

    /**
     * Encodes this object with the shared serializer held by BFSerializable and the generated
     * serializer for this class, so the JSON keys follow the annotations above.
     */
    override fun toJsonString(): String {
        val serializer = BFSerializable.serializer
        return serializer.encodeToString(this)
    }
}
