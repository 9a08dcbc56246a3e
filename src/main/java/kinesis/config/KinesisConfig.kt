/*
 * Holds the stream name, region, access key pair and heartbeat interval read from request
 * attributes; only create builds it.
 */
package kinesis.config

import telverex.RequestAttributes

class KinesisConfig private constructor(
        val streamName: String?,
        val region: String?,
        val key: String?,
        val secret: String?,
        val heartbeat: Int
) {
    companion object {
        fun create(input: RequestAttributes): KinesisConfig {
            val attributes = input.attributes
            val name = attributes["streamName"]
            val region = attributes["region"]
            val key = attributes["key"]
            val secret = attributes["secret"]
            // The heartbeat is required: a missing entry throws here and a non-numeric one throws
            // in toInt, while the other entries may be null.
            val heartbeat = attributes["heartbeat"]!!
            return KinesisConfig(
                    name,
                    region,
                    key,
                    secret,
                    heartbeat.toInt()
            )

        }
    }
}
