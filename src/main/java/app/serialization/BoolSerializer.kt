/*
 * Writes a Boolean as the string "1" or "0" and reads it back; serialize delegates to encodeBool.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BoolSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Bool", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Boolean) {
        encodeBool(encoder, value)
    }

    fun encodeBool(encoder: Encoder, value: Boolean) {
        encoder.encodeString(if (value) "1" else "0")
    }

    override fun deserialize(decoder: Decoder): Boolean {
        // Only the exact string "1" reads as true; "0", "true", "" and any other text read as
        // false.
        return decoder.decodeString() == "1"
    }
}
