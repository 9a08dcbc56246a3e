package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSortableModel

abstract class BFPageRequest : BFSortableModel() {
    /**
     * Number of items per page in response lists.
     */
    abstract var perPage: Long

    /**
     * Which page to return for list endpoints.
     */
    abstract var page: Long

    companion object {
        /**
         * Typed as Long so it can be assigned to perPage without conversion.
         */
        const val DEFAULT_ITEMS_PER_PAGE = 25L
    }
}
