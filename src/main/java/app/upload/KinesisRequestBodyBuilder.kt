/*
 * Serializes a batch of analytics messages with the shared kinesisMessageFormat and logs the JSON.
 * It then wraps the base64 of that JSON, together with the partition key and stream name, into a
 * KinesisRequestBody JSON string.
 */
package app.upload

import app.messages.KinesisAnalyticsManager
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.player.kinesis.KinesisRequestBody
import com.brivaza.bfsdk.player.kinesis.v7.messages.BaseMessage
import kotlinx.serialization.encodeToString
import telverex.base64

data class KinesisRequestBodyBuilder(
    private val data: ArrayList<BaseMessage>,
    private val partitionKey: String,
    private val streamName: String
) {
    fun buildRequestJson(): String {

        val str = BaseMessage.kinesisMessageFormat.encodeToString(data)
        BFLog.debug(KinesisAnalyticsManager.tag, str)

        // The data field holds base64 text, not nested JSON, so the message array is an opaque
        // string inside the outer request JSON.
        return KinesisRequestBody(
            data = base64(BaseMessage.kinesisMessageFormat.encodeToString(data)),
            partitionKey = partitionKey,
            streamName = streamName
        ).toJsonString()
    }
}
