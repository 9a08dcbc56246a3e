/*
 * Base for paged, sortable responses: subclasses must supply page, perPage and numPages, while
 * both item counts are optional and default to null.
 */
package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.general.BFSortableModel
import kotlinx.serialization.Serializable

@Serializable
abstract class BFPageResponse() : BFSortableModel() {
    open var itemCount: Long? = null
    abstract var page: Long
    abstract var perPage: Long
    open var numItems: Long? = null
    abstract var numPages: Long
}
