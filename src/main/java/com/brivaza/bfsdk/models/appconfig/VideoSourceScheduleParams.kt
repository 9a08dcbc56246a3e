package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * The filters of a video source schedule row.
 */
@Serializable
class VideoSourceScheduleParams(
    var videoSourceId: ArrayList<Long>? = null,
    var customer: ArrayList<Long>? = null,
    var site: ArrayList<Long>? = null,
    var section: ArrayList<Long>? = null
) : BFSerializable {
    /**
     * Filters still null are left out, so they add no query parameter when passed to
     * createGetRequest.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
