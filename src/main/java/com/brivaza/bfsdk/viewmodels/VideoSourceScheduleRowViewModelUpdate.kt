/*
 * Sealed set of updates for a schedule row: a list of schedule holders with a starting index, or a
 * failure to load; both cases carry rowID.
 */
package com.brivaza.bfsdk.viewmodels

import java.util.ArrayList

sealed class VideoSourceScheduleRowViewModelUpdate {
    data class VSSRowUpdate(val rowID: Long, val videoSourceSchedules: ArrayList<VideoSourceScheduleIndexHolder>, val fromIndex: Int): VideoSourceScheduleRowViewModelUpdate()
    data class VSSRowFailedToLoad(val rowID: Long): VideoSourceScheduleRowViewModelUpdate()
}
