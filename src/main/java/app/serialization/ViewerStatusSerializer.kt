/*
 * Reads and writes ViewerStatus as a bare Long, its rawValue, rather than as a string; the LONG
 * descriptor tells formats to expect a number.
 */
package app.serialization

import com.brivaza.bfsdk.models.general.ViewerStatus
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ViewerStatusSerializer : KSerializer<ViewerStatus> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ViewerStatusSerializer", PrimitiveKind.LONG)

    fun encodeViewerStatus(encoder: Encoder, value: ViewerStatus) {
        encoder.encodeLong(value.rawValue)
    }

    override fun serialize(encoder: Encoder, value: ViewerStatus) {
        encodeViewerStatus(encoder, value)
    }

    override fun deserialize(decoder: Decoder): ViewerStatus {
        // The decoded number is passed to the ViewerStatus constructor unchanged, so a status
        // written with rawValue 3 reads back as ViewerStatus(3).
        return ViewerStatus(decoder.decodeLong())
    }
}
