package com.brivaza.bfsdk.player.kinesis.v6.messages

import com.brivaza.bfsdk.models.enums.MessageType
import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.Serializable

/**
 * Fields every v6 message supplies. FirstLoad and FirstPlay name the version and the timestamp
 * kinesis_ingest_version and timeStamp; each name reads the other, so a message overrides one.
 */
@Serializable
abstract class BaseMessage {
    abstract val playerUUID: String
    abstract val broadcastUUID: String
    abstract val phpSessionID: String
    abstract val playbackType: VMAPContentType
    abstract val action: MessageType
    /**
     * Overriding neither member of a pair makes each getter call the other until the stack
     * overflows.
     */
    open val version: Long get() = kinesis_ingest_version
    open val kinesis_ingest_version: Long get() = version
    /**
     * Same rule for the timestamp pair.
     */
    open val timestamp: Long get() = timeStamp
    open val timeStamp: Long get() = timestamp
}
