/*
 * Builds the paged, filterable request body for fetching video source schedules and turns it into
 * JSON. The constructor carries optional filter lists, a title template, a date range and the
 * paging and sort fields that override those of BFPageRequest. The companion factory fills only
 * four filters and the page from schedule parameters, and toJsonString encodes the object with the
 * shared serializer.
 */
package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.api.DateSpan
import com.brivaza.bfsdk.models.appconfig.VideoSourceScheduleParams
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import serialization.date.DateAsStringSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * page has no default, so every caller must pass it, while perPage falls back to
 * DEFAULT_ITEMS_PER_PAGE.
 */
@Serializable
class VideoSourceScheduleRequest (

    var ids: ArrayList<Long>? = null,

    var sites: ArrayList<Long>? = null,
    var customers: ArrayList<Long>? = null,
    var sections: ArrayList<Long>? = null,
    var videoSourceIds: ArrayList<Long>? = null,

    @SerialName("broadcast_title_template")
    var broadcastTitleTemplate: String? = null,


    @SerialName("date_span")
    var dateSpan: DateSpan? = null,
    @Serializable(with = DateAsStringSerializer::class)
    var before: Date? = null,
    @Serializable(with = DateAsStringSerializer::class)
    var after: Date? = null,

    override var page: Long,
    @SerialName("per_page")
    override var perPage: Long = DEFAULT_ITEMS_PER_PAGE,
    @SerialName("sort_by")

    @Serializable(with = SortBySerializer::class)
    override var sortBy: BFSortableEnums.SortBy? = null,
    @SerialName("sort_dir")
    @Serializable(with = SortDirSerializer::class)
    override var sortDir: BFSortableEnums.SortDir? = null,
) : BFPageRequest(), BFSerializable
{

    companion object {
        /**
         * The four lists are handed over as the same objects, not copies. ids, the title template,
         * dates and sorting stay null. Calling from(params) alone requests page 1.
         */
        fun from(
            search: VideoSourceScheduleParams,
            page: Long = 1
        ): VideoSourceScheduleRequest {

            val videoSourceId = search.videoSourceId
            val customer = search.customer
            val site = search.site
            val section = search.section


            return VideoSourceScheduleRequest(
                sites = site,
                customers = customer,
                sections = section,
                videoSourceIds = videoSourceId,
                page = page
            )
        }

    }

    override fun toJsonString(): String {

        // The explicit type argument picks this class's generated serializer, which applies the
        // field annotations.
        return BFSerializable.serializer.encodeToString<VideoSourceScheduleRequest>(this)


    }
}
