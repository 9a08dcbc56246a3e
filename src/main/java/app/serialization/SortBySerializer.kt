/*
 * Reads and writes BFSortableEnums.SortBy as its lowercase name. Cases not listed write "unknown",
 * and any unmatched text reads as SortBy.unkown. As a result, every value that is written reads
 * back without an error.
 */
package app.serialization

import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SortBySerializer : KSerializer<BFSortableEnums.SortBy> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("SortDir", PrimitiveKind.STRING)

    fun encodeSortBy(encoder: Encoder, value: BFSortableEnums.SortBy) {
        // Each listed case writes its own name, e.g. title gives "title". Every other case, unkown
        // included, writes "unknown".
        val response = when (value) {
            BFSortableEnums.SortBy.date -> "date"
            BFSortableEnums.SortBy.description -> "description"
            BFSortableEnums.SortBy.id -> "id"
            BFSortableEnums.SortBy.playlist -> "playlist"
            BFSortableEnums.SortBy.status -> "status"
            BFSortableEnums.SortBy.title -> "title"
            else -> "unknown"
        }
        encoder.encodeString(response)
    }

    override fun serialize(encoder: Encoder, value: BFSortableEnums.SortBy) {
        encodeSortBy(encoder, value)
    }

    override fun deserialize(decoder: Decoder): BFSortableEnums.SortBy {
        // Matching is case-sensitive: "title" gives title, but "Title" or "TITLE" give unkown, as
        // does "unknown" written by encodeSortBy.
        return when (decoder.decodeString()) {
            "date" -> BFSortableEnums.SortBy.date
            "description" -> BFSortableEnums.SortBy.description
            "id" -> BFSortableEnums.SortBy.id
            "playlist" -> BFSortableEnums.SortBy.playlist
            "status" -> BFSortableEnums.SortBy.status
            "title" -> BFSortableEnums.SortBy.title
            else -> BFSortableEnums.SortBy.unkown
        }
    }
}
