package com.brivaza.bfsdk.player.kinesis.v7.messages

import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Shared fields every message type must supply; subclasses are encoded polymorphically through the
 * shared json instance.
 */
@Serializable
abstract class BaseMessage {

    abstract val timeStampInSec : Long
    abstract val broadcastID : Long
    abstract val purchaseOrderNumber : String?
    abstract val playbackType : VMAPContentType
    abstract val playerUUID : String
    abstract val messageType : KinesisMessageType

    /** The Java comparators and MessageCache read the timestamp under this name. */
    val timestamp: Long get() = timeStampInSec

    companion object {

        /**
         * One configured Json reused for all messages, so every message is encoded the same way.
         * Built on first use: building it while BaseMessage initialises finds the subclasses unset.
         */
        val kinesisMessageFormat : Json by lazy { Json { JsonPolymorphismConfigurer.configureJson(this) } }
    }
}
