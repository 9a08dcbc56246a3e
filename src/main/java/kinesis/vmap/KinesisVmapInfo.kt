/*
 * Identifies the broadcast, site and customer, and carries the stream config.
 */
package kinesis.vmap

import kinesis.config.KinesisConfig

data class KinesisVmapInfo(
    val domain: String,
    val customerID: Long,
    val broadcastID: Long,
    val siteID: Long,
    val info: KinesisConfig
)
