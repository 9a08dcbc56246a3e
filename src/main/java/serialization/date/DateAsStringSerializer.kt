package serialization.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateAsStringSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor(
        "DateAsStringSerializer_CMS_BROADCAST_DATE_FORMAT_1",
        PrimitiveKind.STRING
    )
    /**
     * The pattern carries no zone and the formatter keeps the JVM default, so the same instant
     * encodes differently per device zone. SimpleDateFormat is not thread-safe, so callers of this
     * shared instance take turns.
     */
    private val formatter =
        SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss", Locale.US)

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(synchronized(formatter) { formatter.format(value) })
    }

    override fun deserialize(decoder: Decoder): Date {
        val dateString = decoder.decodeString()
        // parse throws ParseException on unreadable input before the elvis is reached, and ignores
        // trailing text after the seconds.
        return synchronized(formatter) { formatter.parse(dateString) }
            ?: throw Exception("Could not parse Date: $dateString using format yyyy'-'MM'-'dd'T'HH':'mm':'ss")
    }
}
