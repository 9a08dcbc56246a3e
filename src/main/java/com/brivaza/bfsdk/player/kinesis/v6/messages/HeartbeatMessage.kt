/*
 * Defines a serializable heartbeat record that pairs playback and buffering figures with the
 * identity and timing fields it overrides from BaseMessage.
 */
package com.brivaza.bfsdk.player.kinesis.v6.messages

import com.brivaza.bfsdk.models.enums.MessageType
import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.Serializable

/**
 * The version defaults to 7 and action to Heartbeat, so callers need not set them, while
 * bufferDuration, delayFromLive and purchaseOrderNumber may be null.
 */
@Serializable
internal class HeartbeatMessage(
	val playbackTime: Long,
	val bufferDuration: Float?,
	val delayFromLive: Long?,
	val timeSpentBuffering: Long,
	val purchaseOrderNumber: String?,
	override val version: Long = 7L,
	override val playerUUID: String,
	override val broadcastUUID: String,
	override val phpSessionID: String,
	override val playbackType: VMAPContentType,
	override val timestamp: Long,
	override val action: MessageType = MessageType.Heartbeat,
) : BaseMessage()
