/*
 * Holds the mutable paging state of one schedule row, which VideoSourceScheduleRowViewModel reads
 * and updates in place.
 */
package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.api.VideoSourceSchedule
import com.brivaza.bfsdk.models.appconfig.VideoSourceScheduleParams

class VSSRowStatus (
    val rowID: Long,
    val params: VideoSourceScheduleParams,
    var currentPage: Int,
    var totalPages: Int,
    var videoSourceSchedules: ArrayList<VideoSourceSchedule>,
    var isBusy: Boolean,
    var latestIndex: Int
) {
    /**
     * This is true once the last loaded page equals the reported total, for example page 3 of 3.
     */
    fun isEndOfVideoSourceSchedulePage() : Boolean {
        return this.currentPage == this.totalPages
    }
}
