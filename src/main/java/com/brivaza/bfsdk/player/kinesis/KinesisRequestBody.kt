/*
 * Holds one record's payload, partition key and stream name, and encodes them as a JSON object
 * with the keys Data, PartitionKey and StreamName.
 */
package com.brivaza.bfsdk.player.kinesis

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.StringFormat
import kotlinx.serialization.encodeToString

@Serializable
internal class KinesisRequestBody(
    @SerialName("Data")
    private val data: String,
    @SerialName("PartitionKey")
    private val partitionKey: String,
    @SerialName("StreamName")
    private val streamName: String,
) : BFSerializable {

    override fun toJsonString(): String {
        // Encodes through the shared StringFormat held by BFSerializable rather than a locally
        // built one.
        val serializer: StringFormat = BFSerializable.serializer
        return serializer.encodeToString(this)
    }
}
