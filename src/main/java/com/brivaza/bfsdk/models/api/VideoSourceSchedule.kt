package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import serialization.date.NullableDateAsStringSerializer
import java.util.Date

/**
 * One scheduled slot of a video source: the element of VideoSourceScheduleResponse.
 */
@Serializable
class VideoSourceSchedule(
    var id: Long,
    @SerialName("video_source_id") var videoSourceId: Long? = null,
    @SerialName("site_id") var siteId: Long? = null,
    @SerialName("section_id") var sectionId: Long? = null,
    var title: String? = null,
    @SerialName("start_date") @Serializable(with = NullableDateAsStringSerializer::class) var startDate: Date? = null,
    @SerialName("end_date") @Serializable(with = NullableDateAsStringSerializer::class) var endDate: Date? = null
) : BFSerializable {
    /**
     * Both dates go through NullableDateAsStringSerializer. Only id lacks a default, so every
     * other field still null is left out of the JSON.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
