/*
 * Holds the filter and sort criteria for a broadcast search and turns them into a JSON string
 * through the shared serializer on BFSerializable. Callers either build it empty and set fields,
 * or pass any subset to the secondary constructor.
 */
package com.brivaza.bfsdk.models.appconfig

import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import app.serialization.ViewerStatusSerializer
import com.brivaza.bfsdk.models.general.BFBroadcastEnums.ListType
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums.SortBy
import com.brivaza.bfsdk.models.general.BFSortableEnums.SortDir
import com.brivaza.bfsdk.models.general.ViewerStatus
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFBroadcastSearch() : BFSerializable
{
    var title: String? = null
    var siteIds: ArrayList<Long> = arrayListOf()
    var sectionIds: ArrayList<Long> = arrayListOf()
    var list: ListType? = null
    // ViewerStatus is written by ViewerStatusSerializer rather than a generated serializer, as are
    // sortBy and sortDir below.
    @Serializable(with = ViewerStatusSerializer::class)
    var viewerStatus: ViewerStatus? = null
    var playlistId: Long? = null
    var beforeDelta: Long? = null
    var afterDelta: Long? = null
    @Serializable(with = SortBySerializer::class)
    var sortBy: SortBy? = null
    @Serializable(with = SortDirSerializer::class)
    var sortDir: SortDir? = null

    // Each argument defaults to its field's initial value, so omitted arguments leave the object
    // as the no-argument constructor built it. The lists are stored by reference, so later changes
    // to the caller's list show up here.
    constructor(
        title: String? = null,
        siteIds: ArrayList<Long> = arrayListOf(),
        sectionIds: ArrayList<Long> = arrayListOf(),
        list: ListType? = null,
        viewerStatus: ViewerStatus? = null,
        playlistId: Long? = null,
        beforeDelta: Long? = null,
        afterDelta: Long? = null,
        sortBy: SortBy? = null,
        sortDir: SortDir? = null
    ) : this() {
        this.title = title
        this.siteIds = siteIds
        this.sectionIds = sectionIds
        this.list = list
        this.viewerStatus = viewerStatus
        this.playlistId = playlistId
        this.beforeDelta = beforeDelta
        this.afterDelta = afterDelta
        this.sortBy = sortBy
        this.sortDir = sortDir
    }

    override fun toJsonString(): String {
        // The output depends on how BFSerializable.serializer is configured, such as whether nulls
        // and defaults are written.
        return BFSerializable.serializer.encodeToString(this)
    }
}
