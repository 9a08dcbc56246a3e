/*
 * Defines the version-7 Kinesis action event, which fills BaseMessage's shared fields and adds
 * site, customer, device, app, SDK and location details for one playback action.
 */
package com.brivaza.bfsdk.player.kinesis.v7.messages

import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Polymorphic JSON tags this class as "action", writes timeStampInSec as "timestamp" and appName
 * as "app", and defaults version to 7 and messageType to Action.
 */
@Serializable
@SerialName("action")
class ActionMessage(
    val action: Action,
    val version : Long = 7,
    @SerialName(value = "timestamp")
    override val timeStampInSec : Long,
    val domain : String,
    override val broadcastID : Long,
    val siteID : Long,
    val customerID : Long,
    override val playbackType : VMAPContentType,
    val os : String,
    val osVersion : String,
    @SerialName(value = "app")
    val appName : String,
    val appVersion : String,
    val sdk : String,
    val sdkVersion : String,
    val country : String?,
    val province : String?,
    val city : String?,
    override val purchaseOrderNumber : String?,
    override val playerUUID: String,
    override val messageType : KinesisMessageType = KinesisMessageType.Action,
) : BaseMessage()
