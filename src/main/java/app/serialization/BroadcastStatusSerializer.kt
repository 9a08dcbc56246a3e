/*
 * Reads and writes BFBroadcastEnums.Status as a string. Writing uses the capitalized name, and
 * reading accepts that name or its all-lowercase form, so every written value reads back as the
 * same case. Any other text reads as Unknown.
 */
package app.serialization

import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BroadcastStatusSerializer : KSerializer<BFBroadcastEnums.Status> {

    /**
     * The descriptor marks the value as a string primitive, so formats such as JSON write it as a
     * quoted string.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("BroadcastStatusSerializer", PrimitiveKind.STRING)

    fun encodeStatus(encoder: Encoder, value: BFBroadcastEnums.Status) {
        // Each listed case writes its capitalized name. Any case not listed, Unknown included,
        // writes "unknown", which reads back as Unknown through the fallback.
        val response = when (value) {
            BFBroadcastEnums.Status.Adhoc -> "Adhoc"
            BFBroadcastEnums.Status.Archived -> "Archived"
            BFBroadcastEnums.Status.Archiving -> "Archiving"
            BFBroadcastEnums.Status.Deleted -> "Deleted"
            BFBroadcastEnums.Status.Streaming -> "Streaming"
            BFBroadcastEnums.Status.Stopped -> "Stopped"
            BFBroadcastEnums.Status.Test -> "Test"
            BFBroadcastEnums.Status.Testing -> "Testing"
            BFBroadcastEnums.Status.Unset -> "Unset"
            BFBroadcastEnums.Status.Upcoming -> "Upcoming"
            else -> "unknown"
        }
        encoder.encodeString(response)
    }

    override fun serialize(encoder: Encoder, value: BFBroadcastEnums.Status) {
        encodeStatus(encoder, value)
    }

    override fun deserialize(decoder: Decoder): BFBroadcastEnums.Status {
        // Matching is exact per string: "Streaming" and "streaming" both give Streaming, but
        // "STREAMING" or "sTreaming" give Unknown. Unmatched text therefore yields Unknown rather
        // than an error.
        return when (decoder.decodeString()) {
            "Adhoc" -> BFBroadcastEnums.Status.Adhoc
            "Archived" -> BFBroadcastEnums.Status.Archived
            "Archiving" -> BFBroadcastEnums.Status.Archiving
            "Deleted" -> BFBroadcastEnums.Status.Deleted
            "Streaming" -> BFBroadcastEnums.Status.Streaming
            "Stopped" -> BFBroadcastEnums.Status.Stopped
            "Test" -> BFBroadcastEnums.Status.Test
            "Testing" -> BFBroadcastEnums.Status.Testing
            "Unset" -> BFBroadcastEnums.Status.Unset
            "Upcoming" -> BFBroadcastEnums.Status.Upcoming
            "adhoc" -> BFBroadcastEnums.Status.Adhoc
            "archived" -> BFBroadcastEnums.Status.Archived
            "archiving" -> BFBroadcastEnums.Status.Archiving
            "deleted" -> BFBroadcastEnums.Status.Deleted
            "streaming" -> BFBroadcastEnums.Status.Streaming
            "stopped" -> BFBroadcastEnums.Status.Stopped
            "test" -> BFBroadcastEnums.Status.Test
            "testing" -> BFBroadcastEnums.Status.Testing
            "unset" -> BFBroadcastEnums.Status.Unset
            "upcoming" -> BFBroadcastEnums.Status.Upcoming
            else -> BFBroadcastEnums.Status.Unknown
        }
    }
}
