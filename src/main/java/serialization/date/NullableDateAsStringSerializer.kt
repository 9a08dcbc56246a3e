/*
 * Converts nullable Dates to and from the local-time pattern used by the non-null serializer, with
 * callers taking turns on one shared formatter.
 */
package serialization.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object NullableDateAsStringSerializer : KSerializer<Date?> {
    override val descriptor = PrimitiveSerialDescriptor(
        "DateAsStringSerializer_CMS_BROADCAST_DATE_FORMAT_1_Nullable",
        PrimitiveKind.STRING
    )
    /**
     * Same pattern and default-zone behaviour as the non-null serializer; the shared
     * SimpleDateFormat is not thread-safe, so callers take turns.
     */
    private val formatter =
        SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss", Locale.US)

    override fun serialize(encoder: Encoder, value: Date?) {
        // A null value writes nothing to the encoder.
        if (value == null) {
            return
        }
        encoder.encodeString(synchronized(formatter) { formatter.format(value) })
    }

    override fun deserialize(decoder: Decoder): Date? {
        val dateString = decoder.decodeString()
        // SimpleDateFormat.parse returns a Date or throws when the text does not match the
        // pattern.
        return synchronized(formatter) { formatter.parse(dateString) }
    }
}
