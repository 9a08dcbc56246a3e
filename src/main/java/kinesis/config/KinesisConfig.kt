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
        /**
         * Every field except heartbeat may be absent and stays null; a missing "heartbeat" throws
         * at the !! and a non-numeric one throws in toInt.
         */
        fun create(input: RequestAttributes): KinesisConfig {
            val sl = input.attributes
            val name = sl["streamName"] as String?
            val region = sl["region"] as String?
            val k = sl["key"] as String?
            val s = sl["secret"] as String?
            val hb = sl["heartbeat"]!!
            return KinesisConfig(
                    name,
                    region,
                    k,
                    s,
                    hb.toInt()
            )

        }
    }
}
