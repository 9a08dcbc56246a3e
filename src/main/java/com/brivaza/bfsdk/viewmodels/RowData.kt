package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch

class RowData constructor(
    val rowID: Long,
    var filter: BroadcastFilterModel?,
    val broadcastSearchParams: BFBroadcastSearch,
    var currentPage: Long,
    var totalPages: Long,
    var broadcasts: ArrayList<BroadcastIndexHolder>,
    var isBusy: Boolean,
    var latestIndex: Long
) {
    /**
     * Indicates if the row is on its last page of broadcasts
     *
     * @return True if we cannot fetch more broadcasts
     */
    fun isEndOfBroadcastPage(): Boolean {
        // Exact equality: a currentPage past totalPages does not count as the end.
        return currentPage == totalPages
    }
}
