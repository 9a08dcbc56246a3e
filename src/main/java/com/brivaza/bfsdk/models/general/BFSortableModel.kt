/*
 * Base class with an optional, overridable sort field and direction, null until set.
 */
package com.brivaza.bfsdk.models.general

abstract class BFSortableModel {
    open var sortBy: BFSortableEnums.SortBy? = null
    open var sortDir: BFSortableEnums.SortDir? = null
}
