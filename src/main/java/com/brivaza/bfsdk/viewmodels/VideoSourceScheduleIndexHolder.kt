/*
 * Pairs a schedule with its row and its position across all loaded pages.
 */
package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.api.VideoSourceSchedule

data class VideoSourceScheduleIndexHolder(
    val index: Int,
    val rowID: Long,
    val videoSourceSchedule: VideoSourceSchedule
)
