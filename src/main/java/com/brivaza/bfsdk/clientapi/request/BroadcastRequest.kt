package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import com.brivaza.bfsdk.models.general.ViewerStatus
import serialization.date.DateAsStringSerializer
import java.util.ArrayList
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.LongListSerializer
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import app.serialization.ViewerStatusSerializer

/**
 * Query model for broadcast listings. Only page is required; every filter defaults to null so that
 * a caller sets just the parameters it needs. The custom serializers on the list, viewer status,
 * sort and date fields decide how those values are written out, rather than the default encoding.
 */
@Serializable
class BroadcastRequest(
    //Site to query.
    @SerialName("site") var site: String? = null,

    //Retrieve only broadcasts for the listed sites.
    @SerialName("sites") var sites: ArrayList<String>? = null,

    //Retrieve only broadcasts in the listed sites.
    @SerialName("site_id") var siteIds: ArrayList<Long>? = null,

    //List to return
    @SerialName("list") var list: BFBroadcastEnums.ListType? = null,

    //Include if autoplay is enabled in the query parameters (otherwise not included in url)
    @SerialName("auto_play") var isAutoplay: Boolean? = null,

    //Retrieve only broadcasts in the listed sections.
    @SerialName("section_id") @Serializable(with = LongListSerializer::class)
    var sectionIds: ArrayList<Long>? = null,

    //Retrieve only entries linked to the playlist with this id.
    @SerialName("playlist_id") var playlistId: Long? = null,

    //Retrieve only the broadcast with the given id
    @SerialName("id") var id: Long? = null,

    @SerialName("stream_name") var streamName: String? = null,

    //Only broadcasts with this title will be returned.
    @SerialName("title") var title: String? = null,

    //Include if volume gets enabled (otherwise not included in url)
    @SerialName("volume") var isVolume: Boolean? = null,

    //Include if the embed width is given (otherwise not included in url)
    @SerialName("embed_width") var embedWidth: Int? = null,

    //Include if isShared is specified (otherwise not included in url)
    @SerialName("shared") var isShared: Boolean? = null,

    //Include if isIncludeDeletions is specified (otherwise not included in url)
    @SerialName("include_deletions") var isIncludeDeletions: Boolean? = null,

    //Include if isIncludeUnavailable is specified (otherwise not included in url)
    @SerialName("include_unavailable") var isIncludeUnavailable: Boolean? = null,

    //Allows displaying only a single page of deleted items.
    @SerialName("deleted_page") var deletedPage: Long? = null,

    @SerialName("viewer_status") @Serializable(with = ViewerStatusSerializer::class)
    var viewerStatus: ViewerStatus? = null,

    //Asset id for a source that should be returned as the default asset.
    @SerialName("default_video_source") var defaultVideoSource: Long? = null,

    //An upper boundary for the date of the created timestamp.
    @SerialName("before") @Serializable(with = DateAsStringSerializer::class) var before: Date? = null,

    //A lower boundary for the date of the created timestamp.
    @SerialName("after") @Serializable(with = DateAsStringSerializer::class) var after: Date? = null,

    //Paging and sorting properties of BFPageRequest.
    @SerialName("page") override var page: Long,
    @SerialName("per_page") override var perPage: Long = DEFAULT_ITEMS_PER_PAGE,
    @SerialName("sort_by") @Serializable(with = SortBySerializer::class) override var sortBy: BFSortableEnums.SortBy? = null,
    @SerialName("sort_dir") @Serializable(with = SortDirSerializer::class) override var sortDir: BFSortableEnums.SortDir? = null,
): BFPageRequest(), BFSerializable {

    // Encodes with the shared serializer from BFSerializable, so this request is written by the
    // same configuration as every other serializable model.
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)

    // Entry point for turning a stored BFBroadcastSearch into a request.
    companion object {
        // Builds a request for one page of a saved search. Only title, site ids, section ids,
        // list, viewer status, playlist, sort and the date bounds are copied; every other filter
        // stays null. The per-page size keeps its default of 25 because it is not passed.
        fun from(search: BFBroadcastSearch, page: Long): BroadcastRequest = BroadcastRequest(
            page = page,
            title = search.title,
            siteIds = search.siteIds,
            sectionIds = search.sectionIds,
            list = search.list,
            viewerStatus = search.viewerStatus,
            playlistId = search.playlistId,
            sortBy = search.sortBy,
            sortDir = search.sortDir,
            before = if (search.beforeDelta != null) Date(search.beforeDelta!!) else null,
            after = if (search.afterDelta != null) Date(search.afterDelta!!) else null
        )
    }
}
