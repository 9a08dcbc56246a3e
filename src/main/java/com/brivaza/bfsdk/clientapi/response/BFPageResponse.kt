package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.general.BFSortableModel
import kotlinx.serialization.Serializable

/**
 * Page fields are abstract, so each concrete page response must supply its page, perPage and
 * numPages.
 */
@Serializable
actual abstract class BFPageResponse() : BFSortableModel() {
    open var itemCount: Long? = null
    actual abstract var page: Long
    actual abstract var perPage: Long
    actual open var numItems: Long? = null
    actual abstract var numPages: Long
}
