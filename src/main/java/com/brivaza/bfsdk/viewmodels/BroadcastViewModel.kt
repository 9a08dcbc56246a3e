package com.brivaza.bfsdk.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.fetchBroadcastsAsync
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import java.util.Date
import kotlinx.coroutines.launch

/**
 * View model used to fetch and hold a list of broadcasts which will eventually be used to
 * populate a data binding adapter
 *
 * @param domain The domain to fetch broadcasts from
 */
internal class BroadcastViewModel constructor(
    private val client : BFClient,
    private val domain : String
) : ViewModel() {

    /**
     * The storage for broadcasts in case we fetch another page
     */
    private val storedBroadcasts: ArrayList<BFBroadcast> = arrayListOf()

    /**
     * The last fetched page number.  Used to determine which page to fetch next
     */
    private var lastFetchedPage: Int = 0

    /**
     * True when we're notified via the API response that we have hit our last page. Thus we want
     * to stop fetching the next page
     */
    private var finishedPagination: Boolean = false

    /**
     * The private MutableLiveData storage variable
     */
    private val mutableUpdate: MutableLiveData<BroadcastViewModelStatus> =
        MutableLiveData()

    /**
     * The LiveData indicating the broadcast view model status which can be observed
     */
    val update: LiveData<BroadcastViewModelStatus>
        get() {
            return mutableUpdate
        }

    /**
     * @return True if the backend has told us that we've hit the last page
     */
    fun endOfContent(): Boolean {
        return finishedPagination
    }

    /**
     * @param index The index target
     *
     * @return The BFBroadcast at index. Null if the index is out of range
     */
    fun getBroadcastAt(index: Int): BFBroadcast? {
        // Indexes below zero or at or past the count give null instead of throwing.
        if (!(index < 0 || index >= storedBroadcasts.size)) {
            return storedBroadcasts[index]
        }

        return null
    }

    /**
     * @return The number of broadcasts currently available
     */
    fun getBroadcastCount(): Int {
        return storedBroadcasts.size
    }

    /**
     * @return True if we have any broadcasts available, false otherwise
     */
    fun hasBroadcastsToPresent(): Boolean {
        return getBroadcastCount() > 0
    }

    /**
     * @return True if the view model is busy doing anything
     */
    fun isBusy(): Boolean {
        return mutableUpdate.value is BroadcastViewModelStatus.Refreshing ||
                mutableUpdate.value is BroadcastViewModelStatus.FetchingBroadcasts
    }

    /**
     * Loads more broadcasts for use in the holding array and marks fetching as true. Should be
     * called by the view when the data binding adapter is going to hit the end
     */
    fun loadMoreBroadcasts(filter: BroadcastFilterModel, broadcastSearchParams : BFBroadcastSearch) {
        // Skips overlapping loads and any load after the last page. Refreshing is not skipped
        // because refreshBroadcasts calls in here while in that state.
        if (mutableUpdate.value is BroadcastViewModelStatus.FetchingBroadcasts ||
            mutableUpdate.value is BroadcastViewModelStatus.FinishedPagination) {
            return
        }

        // A load started by refreshBroadcasts keeps the Refreshing status, so isBusy and the guard
        // in refreshBroadcasts still see the refresh until the result arrives.
        if (mutableUpdate.value !is BroadcastViewModelStatus.Refreshing) {
            mutableUpdate.value = BroadcastViewModelStatus.FetchingBroadcasts
        }

        // Requests the page after the last one fetched, so the first load and any refresh ask for
        // page 1.
        val request = BroadcastRequest.from(broadcastSearchParams, lastFetchedPage + 1L).apply {
            after = broadcastSearchParams.afterDelta?.let{ Date(it) }
            before = broadcastSearchParams.beforeDelta?.let{ Date(it) }
            // An empty title leaves the request's title untouched, and only a positive section id
            // narrows the request to that one section.
            filter.filteredTitle.let { if (it.isNotEmpty()) this.title = it }
            filter.filteredSectionId.let { if (it > 0) this.sectionIds = arrayListOf(it) }
            // A filter date replaces the delta-derived bound above; a null one keeps it.
            filter.filteredAfterDate?.let { this.after = it }
            filter.filteredBeforeDate?.let { this.before = it }
        }

        viewModelScope.launch {
            runCatching {
                client.fetchBroadcastsAsync(request, domain)
            }.onSuccess { result ->
                lastFetchedPage = result.page.toInt()
                // Pagination ends only when the returned page equals numPages, so a page number
                // past numPages would not end it.
                finishedPagination = (result.page == result.numPages)

                if (result.broadcasts.isNotEmpty()) {
                    storedBroadcasts.addAll(result.broadcasts)
                }

                // The payload is the live storage list, not a copy, so a later refresh clears the
                // list observers were handed.
                mutableUpdate.value =
                    BroadcastViewModelStatus.FetchedBroadcasts(storedBroadcasts)

                // FetchedBroadcasts is replaced straight away, so an observer that only reads the
                // latest value may see just the terminal status.
                if (finishedPagination) {
                    mutableUpdate.value = BroadcastViewModelStatus.FinishedPagination
                } else {
                    mutableUpdate.value = BroadcastViewModelStatus.FinishedLastLoad
                }
            }.onFailure { err ->
                if (err is APIError) {
                    mutableUpdate.value = BroadcastViewModelStatus.Error(code = err.code, message = err.message)
                } else {
                    mutableUpdate.value = BroadcastViewModelStatus.Error(code = -1, message = "Unknown error")
                }
            }

        }
    }

    /**
     * Clears out the pagination values and the storage array, then calls for more content.
     */
    fun refreshBroadcasts(filter: BroadcastFilterModel, broadcastSearchParams : BFBroadcastSearch) {
        if (mutableUpdate.value is BroadcastViewModelStatus.FetchingBroadcasts ||
            mutableUpdate.value is BroadcastViewModelStatus.Refreshing) {
            return
        }

        // The list, page counter and end flag are reset before the new status is set. Otherwise
        // loadMoreBroadcasts would return early on FinishedPagination or request a later page.
        storedBroadcasts.clear()

        lastFetchedPage = 0

        finishedPagination = false

        mutableUpdate.value =
            BroadcastViewModelStatus.Refreshing

        loadMoreBroadcasts(filter, broadcastSearchParams)
    }

}
