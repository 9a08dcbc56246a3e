/*
 * Stores a list of Longs as one comma-joined string and parses it back. Writing [1,2,3] gives
 * "1,2,3", and reading splits on commas and keeps only the parts that parse as Long.
 */
package app.serialization

import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LongListSerializer : KSerializer<ArrayList<Long>> {

    private val dateFormat =
        SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss", Locale.US)
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CMS_LongArray", PrimitiveKind.STRING)

    fun encodeLongList(encoder: Encoder, value: ArrayList<Long>) {
        encoder.encodeString(value.joinToString(separator = ","))
    }

    override fun serialize(encoder: Encoder, value: ArrayList<Long>) {
        encodeLongList(encoder, value)
    }

    override fun deserialize(decoder: Decoder): ArrayList<Long> {
        // Parts that are not numbers are dropped rather than failing: "1,x,3" gives [1,3], and "
        // 2" is dropped because toLongOrNull does not trim. An empty string gives an empty list,
        // matching how an empty list is written.
        return ArrayList(decoder.decodeString().split(",").mapNotNull { it.toLongOrNull() })
    }
}
