/*
 * Defines a serializable meta record carrying backlog and ingest-failure counts plus the identity
 * and timing fields it overrides from BaseMessage.
 */
package com.brivaza.bfsdk.player.kinesis.v6.messages

import com.brivaza.bfsdk.models.enums.MessageType
import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.Serializable

/**
 * usingPassthru defaults to false, version to 7 and action to Meta, so callers need not set them.
 */
@Serializable
internal class MetaMessage(
	val msgBacklog: Int,
	val ingestFailures: Int,
	val usingPassthru: Boolean = false,
	override val version: Long = 7L,
	override val playerUUID: String,
	override val broadcastUUID: String,
	override val phpSessionID: String,
	override val playbackType: VMAPContentType,
	override val timestamp: Long,
	override val action: MessageType = MessageType.Meta,
) : BaseMessage()
