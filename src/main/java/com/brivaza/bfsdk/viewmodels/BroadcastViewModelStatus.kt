package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * This sealed class indicates the different statuses the broadcast view model can be in
 */
sealed class BroadcastViewModelStatus {

    /**
     * Fetching broadcasts from the given domain
     */
    object FetchingBroadcasts : BroadcastViewModelStatus()

    /**
     * Clearing out all broadcasts and refreshing the content on page 1
     */
    object Refreshing : BroadcastViewModelStatus()

    /**
     * We've finished fetching the last broadcasts, but more pages are still available
     */
    object FinishedLastLoad : BroadcastViewModelStatus()

    /**
     * Finished fetching (and caching) broadcasts from the given domain.  This payload provides the
     * broadcasts fetched so far.
     */
    class FetchedBroadcasts constructor(val broadcasts : ArrayList<BFBroadcast>) :
        BroadcastViewModelStatus()

    /**
     * The last page has been fetched and there is no more content to load. Observers may use this
     * to display some type of "end of content" marker.
     */
    object FinishedPagination : BroadcastViewModelStatus()

    /**
     * During a broadcast fetch, we encountered an error and are notifying the listener
     */
    class Error constructor(val code : Int, val message : String): BroadcastViewModelStatus()

}
