/*
 * Loads video source schedules page by page for several independent rows, each tracked by a
 * VSSRowStatus found by its row ID. A load reads the row's params and next page, fetches in
 * viewModelScope, updates the row's paging state and publishes the new items through update with
 * their starting index. A refresh replaces the row, so results from earlier loads are dropped.
 */
package com.brivaza.bfsdk.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.fetchVideoSourceSchedulesAsync
import com.brivaza.bfsdk.clientapi.request.VideoSourceScheduleRequest
import com.brivaza.bfsdk.models.appconfig.VideoSourceScheduleParams

import kotlinx.coroutines.launch

class VideoSourceScheduleRowViewModel (private val client: BFClient) : ViewModel() {
    private var rows = ArrayList<VSSRowStatus>()

    private val mutableUpdate = MutableLiveData<VideoSourceScheduleRowViewModelUpdate>()
    val update: LiveData<VideoSourceScheduleRowViewModelUpdate> get() = mutableUpdate

    private fun resetRowData(id: Long) {
        val row = rows.firstOrNull { it.rowID == id } ?: return
        rows.remove(row)
        // The row is replaced, not edited, so an in-flight load still holds the old object and drops
        // its result.
        rows.add(VSSRowStatus(
            row.rowID,
            row.params,
            0,
            Int.MAX_VALUE,
            ArrayList(),
            false,
            0
        ))
    }

    fun addRow(id: Long, filter: BroadcastFilterModel?, params: VideoSourceScheduleParams) {
        rows.add(VSSRowStatus(
            id,
            params,
            0,
            Int.MAX_VALUE,
            ArrayList(),
            false,
            0
        ))
    }

    fun getRowData(rowID: Long) : VSSRowStatus? {
        return rows.firstOrNull { it.rowID == rowID }
    }

    fun loadMoreVideoSourceSchedulesForRow(rowID: Long) {
        val row = rows.firstOrNull { it.rowID == rowID } ?: return
        // A new row starts at page 0 with totalPages at Int.MAX_VALUE, so its first load always
        // passes this check.
        if (row.isBusy || row.isEndOfVideoSourceSchedulePage()) {
            return
        }

        // Block further loads for this row until the current request finishes
        row.isBusy = true
        viewModelScope.launch {
            // Asks for the page after the last one loaded, so the first request is for page 1.
            val request = VideoSourceScheduleRequest.from(row.params, row.currentPage + 1L)

            runCatching {
                client.fetchVideoSourceSchedulesAsync(request)
            }.onSuccess { response ->
                if (rows.none { it === row }) return@launch
                row.currentPage = response.page.toInt()
                row.totalPages = response.numPages.toInt()
                row.isBusy = false

                val orig = row.latestIndex
                val videoSourceSchedules = ArrayList(response.videoSourceSchedules?.mapIndexed { index, videoSourceSchedule ->
                    VideoSourceScheduleIndexHolder(index + orig, rowID, videoSourceSchedule)
                } ?: listOf())
                // Example: with latestIndex 20 and 10 items, the holders get indices 20 to 29 and
                // latestIndex becomes 30.
                row.latestIndex = videoSourceSchedules.size + orig

                mutableUpdate.value = VideoSourceScheduleRowViewModelUpdate.VSSRowUpdate(rowID, videoSourceSchedules, orig)
            }.onFailure {
                if (rows.none { it === row }) return@launch
                // currentPage is not advanced, so the next call retries the same page.
                row.isBusy = false
                mutableUpdate.value = VideoSourceScheduleRowViewModelUpdate.VSSRowFailedToLoad(rowID)
            }
        }
    }

    fun refreshVideoSourceScheduleForRow(rowID: Long) {
        // The reset leaves the new row object not busy, so a load starts here even while the old
        // object's load is still running.
        resetRowData(rowID)
        loadMoreVideoSourceSchedulesForRow(rowID)
    }
}
