/*
 * A serializable first-play event that carries player, broadcast and session identifiers, playback
 * type and timestamp as BaseMessage overrides.
 */
package com.brivaza.bfsdk.player.kinesis.v6.messages

import com.brivaza.bfsdk.models.enums.MessageType
import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Version defaults to 7 and is written under the key version. Action defaults to FirstPlay, so
 * callers supply only the identifiers, playback type and timestamp.
 */
@Serializable
internal class FirstPlayMessage(
    @SerialName("version")
    override val kinesis_ingest_version: Long = 7L,
    override val playerUUID: String,
    override val broadcastUUID: String,
    override val phpSessionID: String,
    override val playbackType: VMAPContentType,
    @SerialName("timestamp")
    override val timeStamp: Long,
    override val action: MessageType = MessageType.FirstPlay,
) : BaseMessage()
