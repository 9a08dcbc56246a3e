/*
 * Holds the filters, paging and sort settings of a site query and turns them into JSON. SerialName
 * maps each property to its snake_case key, dates go through DateAsStringSerializer and the sort
 * enums through their own serializers. The companion builds a request from a BFSiteSearch.
 */
package com.brivaza.bfsdk.clientapi.request

import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import com.brivaza.bfsdk.models.appconfig.BFSiteSearch
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import serialization.date.DateAsStringSerializer

@Serializable
class SiteRequest(
    @SerialName("site")
    var sites: ArrayList<String>? = null,
    @SerialName("site_ids")
    var siteIds: ArrayList<Long>? = null,
    var title: String? = null,
    @SerialName("customer_id")
    var customerId: Long? = null,
    var slug: String? = null,
    @SerialName("date_modified_before")
    @Serializable(with = DateAsStringSerializer::class)
    var dateModifiedBefore: Date? = null,
    @SerialName("date_modified_after")
    @Serializable(with = DateAsStringSerializer::class)
    var dateModifiedAfter: Date? = null,
    override var page: Long,
    @SerialName("per_page")
    override var perPage: Long = DEFAULT_ITEMS_PER_PAGE,
    @SerialName("sort_by")
    @Serializable(with = SortBySerializer::class)
    override var sortBy: BFSortableEnums.SortBy? = null,
    @SerialName("sort_dir")
    @Serializable(with = SortDirSerializer::class)
    override var sortDir: BFSortableEnums.SortDir? = null
) : BFPageRequest(), BFSerializable {

    /**
     * Encodes with the shared serializer held by BFSerializable, so null and default handling
     * follow that shared configuration, not anything set here.
     */
    override fun toJsonString(): String {
        val serializer = BFSerializable.serializer
        return serializer.encodeToString(this)
    }

    companion object {
        /**
         * Copies only the default site ids and sort settings from the search. Title, slug,
         * customer and dates stay null, and perPage keeps DEFAULT_ITEMS_PER_PAGE, so from(search,
         * 3) asks for page 3 at the default size.
         */
        fun from(search: BFSiteSearch, page: Long): SiteRequest {
            return SiteRequest(
                page = page,
                siteIds = search.defaultSiteIds,
                sortDir = search.sortDir,
                sortBy = search.sortBy
            )
        }
    }
}
