/*
 * Defines the heartbeat message, which polymorphic JSON recognises by its "heartbeat" type tag;
 * its properties carry the heartbeat interval, time viewed, broadcast, site and customer
 * identifiers, and device and location details, and several of them use shorter JSON keys.
 */
package com.brivaza.bfsdk.player.kinesis.v7.messages

import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The version and messageType defaults still appear in the JSON because the configurer turns on
 * encodeDefaults; timeViewedInSec is serialized even though it is private to the class.
 */
@Serializable
@SerialName(value = "heartbeat")
class HeartBeatMessage
    (
    // Natural Properties
    @SerialName("heartbeatInterval")val heartbeatIntervalInSec: Long,
    @SerialName("timeViewed")private val timeViewedInSec: Long,

    val version: Long = 7,
    @SerialName("timestamp")override val timeStampInSec: Long,
              val           domain: String,
              override val  broadcastID: Long,
              val           siteID: Long,
              val           customerID: Long,
              override val  playbackType: VMAPContentType,

    // Device
              val           os: String,
              val           osVersion: String,
    @SerialName("app")val   appName: String,
              val           appVersion: String,
              val           sdk: String,
              val           sdkVersion: String,
              val           country: String?,
              val           province: String?,
              val           city: String?,

              override val purchaseOrderNumber: String?,
              override val playerUUID: String,

    // Internal
              override val messageType: KinesisMessageType = KinesisMessageType.HeartBeat) : BaseMessage()
