/*
 * Reads and writes BFSortableEnums.SortDir as "asc" or "desc". Reading also accepts the
 * all-uppercase forms, and any other text, mixed case included, reads as Unknown.
 */
package app.serialization

import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SortDirSerializer : KSerializer<BFSortableEnums.SortDir> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("SortDir", PrimitiveKind.STRING)

    fun encodeSortDir(encoder: Encoder, value: BFSortableEnums.SortDir) {
        // Cases other than Asc and Desc write "unknown", which reads back as Unknown.
        val response = when (value) {
            BFSortableEnums.SortDir.Asc -> "asc"
            BFSortableEnums.SortDir.Desc -> "desc"
            else -> "unknown"
        }
        encoder.encodeString(response)
    }

    override fun serialize(encoder: Encoder, value: BFSortableEnums.SortDir) {
        encodeSortDir(encoder, value)
    }

    override fun deserialize(decoder: Decoder): BFSortableEnums.SortDir {
        // Only all-lowercase or all-uppercase spellings match: "ASC" gives Asc, but "Asc" gives
        // Unknown.
        return when (decoder.decodeString()) {
            "asc", "ASC" -> BFSortableEnums.SortDir.Asc
            "desc", "DESC" -> BFSortableEnums.SortDir.Desc
            else -> BFSortableEnums.SortDir.Unknown
        }
    }
}
