/*
 * Models one page of broadcasts that kotlinx.serialization decodes from JSON. Paging fields map
 * from snake_case keys, and the two sort enums go through their own custom serializers. Setting
 * domain copies the value onto each broadcast already in the list. toJsonString encodes the object
 * with the shared BFSerializable.serializer instance.
 */
package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer

@Serializable
class BroadcastResponse(
    var list: String,
    val broadcasts: List<BFBroadcast>,
    override var page: Long,
    @SerialName("item_count")
    override var itemCount: Long?,
    @SerialName("num_items")
    override var numItems: Long? = null,
    @SerialName("num_pages")
    override var numPages: Long,
    @SerialName("per_page")
    override var perPage: Long,
    @SerialName("sort_by")
    @Serializable(with = SortBySerializer::class)
    override var sortBy: BFSortableEnums.SortBy?,
    @SerialName("sort_dir")
    @Serializable(with = SortDirSerializer::class)
    override var sortDir: BFSortableEnums.SortDir?
) : BFPageResponse(), BFSerializable
{
    // Setting the domain also propagates it to every contained broadcast
    var domain: String? = null
        set(value)
        {
            field = value
            // The loop changes the existing broadcast objects in place, so any other code holding
            // those broadcasts also sees the new domain.
            broadcasts.forEach {
                it.domain = value
            }
        }

    override fun toJsonString(): String
    {
        val serializer = BFSerializable.serializer
        // The reified encodeToString picks this class's generated serializer, so the output uses
        // the SerialName keys.
        return serializer.encodeToString(this)
    }
}
