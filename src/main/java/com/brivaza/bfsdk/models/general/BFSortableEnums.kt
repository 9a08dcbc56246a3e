/*
 * Nests the sort-field and sort-direction enums, each encoded by its own custom serializer class
 * rather than the generated enum serializer.
 */
package com.brivaza.bfsdk.models.general

import app.serialization.SortBySerializer
import app.serialization.SortDirSerializer
import kotlinx.serialization.Serializable

class BFSortableEnums {

    @Serializable(with = SortBySerializer::class)
    enum class SortBy {
        date,
        status,
        id,
        title,
        description,
        playlist,
        unkown
    }

    @Serializable(with = SortDirSerializer::class)
    enum class SortDir {
        Asc,
        Desc,
        Unknown
    }

}
