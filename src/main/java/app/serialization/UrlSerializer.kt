/*
 * Reads and writes java.net.URL as its string form; serialize delegates to encodeUrl, which writes
 * toString().
 */
package app.serialization

import java.net.URL
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UrlSerializer : KSerializer<URL> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("URL", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): URL {
        // The URL constructor throws MalformedURLException for text with no known protocol, so bad
        // input fails decoding instead of yielding a value.
        return URL(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: URL) {
        encodeUrl(encoder, value)
    }

    fun encodeUrl(encoder: Encoder, value: URL) {
        encoder.encodeString(value.toString())
    }
}
