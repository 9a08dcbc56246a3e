package com.brivaza.bfsdk.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.livedata.ActiveMutableLiveData
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import kotlinx.coroutines.async
import kotlin.coroutines.suspendCoroutine

/**
 * Tracks paging state per row; rows are matched by rowID and the first match wins.
 */
class BroadcastRowViewModel(private val client: BFClient) : ViewModel() {

    private val rowRefreshEvent = ActiveMutableLiveData<RowRefresh>()

    val rowFailedToLoadEvent = ActiveMutableLiveData<RowFailedToLoad>()

    private suspend fun getBroadcastsAsync(broadcastRequest: BroadcastRequest):
            BroadcastResponse {
        // Bridges the callback API to a coroutine; the callback must resume exactly once.
        return suspendCoroutine {
            client.fetchBroadcasts(
                request = broadcastRequest,
                callback = object : Callback<BroadcastResponse, APIError> {
                    override fun onFailure(t: APIError) {
                        // The APIError is rethrown at the await point and caught by runCatching in
                        // the caller.
                        it.resumeWith(Result.failure(t))
                    }

                    override fun onSuccess(result: BroadcastResponse) {
                        it.resumeWith(Result.success(result))
                    }
                })
        }
    }

    /**
     * Replaces the row entry with a fresh one at the end of the list, so row order in rows changes.
     */
    private fun resetRowData(id: Long) {
        // Reset the row to default values
        rows.firstOrNull { it.rowID == id }?.also {
            rows.remove(it)
            // A new object is stored, so any RowData previously returned by getRowData no longer
            // tracks this row.
            rows.add(
                RowData(
                    rowID = it.rowID,
                    filter = it.filter,
                    broadcastSearchParams = it.broadcastSearchParams,
                    currentPage = 0,
                    totalPages = Long.MAX_VALUE,
                    broadcasts = arrayListOf(),
                    isBusy = false,
                    latestIndex = 0
                )
            )
        }
    }

    /**
     * List of rows and the models associated with each one
     */
    private var rows: ArrayList<RowData> = arrayListOf()

    /**
     * Add a row to track
     */
    fun addRow(id: Long, filter: BroadcastFilterModel?, broadcastSearchParams: BFBroadcastSearch) {
        // Duplicate ids are not rejected; later lookups only see the first entry with that rowID.
        rows.add(RowData(
            rowID = id,
            filter = filter,
            broadcastSearchParams = broadcastSearchParams,
            currentPage = 0,
            totalPages = Long.MAX_VALUE,
            broadcasts = arrayListOf(),
            isBusy = false,
            latestIndex = 0
        ))
    }

    /**
     * Get the row data
     */
    fun getRowData(rowID: Long): RowData? {
        return rows.firstOrNull { it.rowID == rowID }
    }

    /**
     * LiveData used to push a notification when a row needs to be updated
     */
    val updateRowEvent: ActiveMutableLiveData<RowRefresh>
        get() {
            return rowRefreshEvent
        }

    /**
     * Load MORE broadcasts for a single row
     */
    fun loadMoreBroadcastsForRow(rowID: Long) {
        // Runs on the main dispatcher of viewModelScope, so rows and the LiveData values are
        // touched from one thread.
        viewModelScope.async {
            val data = rows.firstOrNull { it.rowID == rowID }
            if (data == null) {
                Log.d("DEV", "Row ID not found")
                return@async
            }
            // Don't bother if we are busy or on the last page
            if (data.isBusy || data.isEndOfBroadcastPage()) {
                return@async
            }
            // Set the row as busy
            data.isBusy = true
            // Build the request
            val request = BroadcastRequest.from(
                search = data.broadcastSearchParams,
                page = data.currentPage + 1
            )
            // Check if we need a custom filter set
            data.filter?.apply {
                this.filteredTitle.also { request.title = it }
                this.filteredAfterDate?.also { request.after = it }
                this.filteredBeforeDate?.also { request.before = it }
                this.filteredSectionId.also { sectionId ->
                    if (sectionId > 0) {
                        // A section id of zero or less means no section restriction, leaving the
                        // search params' sections in place.
                        request.sectionIds = arrayListOf(sectionId)
                    }
                }
            }
            // Fetch the broadcasts
            runCatching {
                getBroadcastsAsync(request)
            }.onSuccess { response ->
                // A refresh replaced the row while this page loaded: drop the stale page
                if (rows.none { it === data }) return@async
                // Update the pages
                data.currentPage = response.page
                // The server's page count replaces the Long.MAX_VALUE placeholder, which lets the
                // end-of-pages check stop further loads.
                data.totalPages = response.numPages
                // Clear the busy status
                data.isBusy = false
                // Captured before the bump so it serves as the first index of this batch, e.g. 25
                // already loaded and 25 new gives indexes 25 to 49.
                val latestIndex = data.latestIndex
                // Build the indexed data
                val holdList = response.broadcasts.mapIndexed { index, broadcast ->
                    BroadcastIndexHolder(
                        index = index + latestIndex,
                        rowID = rowID,
                        broadcast = broadcast
                    )
                }
                // Bump the latest index
                data.latestIndex += holdList.size
                // Refresh the row
                rowRefreshEvent.value = RowRefresh(
                    rowID = rowID,
                    fromIndex = latestIndex,
                    broadcasts = ArrayList(holdList)
                )

            }.onFailure { ex ->
                if (rows.none { it === data }) return@async
                // Clear the busy status
                data.isBusy = false
                // Failure does not advance currentPage, so the next call retries the same page.
                rowFailedToLoadEvent.value = RowFailedToLoad(rowID = rowID, error = ex)
                when (ex) {
                    is APIError -> {
                        BFLog.error("BroadcastViewModel", "${ex.code}: ${ex.message}")
                    }
                    else -> {
                        // Nothing right now
                    }
                }
            }
        }
    }

    /**
     * Update the filter for an existing row
     */
    fun updateRowFilter(rowID: Long, filter: BroadcastFilterModel) {
        // The new filter only affects later requests; already loaded broadcasts stay until the row
        // is refreshed.
        rows.firstOrNull { it.rowID == rowID }?.also {
            it.filter = filter
        }
    }

    /**
     * Perform a refresh on the broadcast for a single row
     */
    fun refreshBroadcastForRow(rowID: Long) {
        // Clear the row
        resetRowData(rowID)
        // Load more content
        loadMoreBroadcastsForRow(rowID)
    }

    companion object {
        const val BroadcastsPerPage: Long = 25
    }
}
