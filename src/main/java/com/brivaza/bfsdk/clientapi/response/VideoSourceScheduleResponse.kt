/*
 * Models one page of video source schedules from the client API: the date span they cover, plus
 * the paging and sort fields it overrides from BFPageResponse. It also encodes itself back to
 * JSON, and the sort fields pass through custom serializers.
 */
package com.brivaza.bfsdk.clientapi.response

import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import com.brivaza.bfsdk.models.api.DateSpan
import com.brivaza.bfsdk.models.api.VideoSourceSchedule
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlin.reflect.typeOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer

/**
 * JSON keys are snake_case through SerialName, and dateSpan, page, numPages and perPage have no
 * default.
 */
@Serializable
class VideoSourceScheduleResponse(

    @SerialName("date_span") var dateSpan : DateSpan,

    @SerialName("video_source_schedules")
    var videoSourceSchedules: ArrayList<VideoSourceSchedule>? = null,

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

) : BFPageResponse(), BFSerializable {

    override fun toJsonString(): String {
        // Encoding uses the format shared through BFSerializable, so its configuration applies
        // here.
        val format: StringFormat = BFSerializable.serializer
        // The serializer is looked up in that format's serializersModule by full type, so
        // registrations in the module are honoured.
        return format.encodeToString(format.serializersModule.serializer(typeOf<VideoSourceScheduleResponse>()), this)
    }
}
