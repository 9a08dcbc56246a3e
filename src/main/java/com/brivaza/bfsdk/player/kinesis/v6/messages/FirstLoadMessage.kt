/*
 * Defines the serializable payload for a player's first-load event, combining viewer location and
 * last-hop network details with platform, customer, site and broadcast identifiers. It fills in
 * BaseMessage's shared fields by overriding them, and kotlinx.serialization writes
 * kinesis_ingest_version under the key "version" and timeStamp under "timestamp".
 */
package com.brivaza.bfsdk.player.kinesis.v6.messages

import com.brivaza.bfsdk.models.enums.MessageType
import com.brivaza.bfsdk.models.enums.VMAPContentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be omitted by callers, so action becomes FirstLoad and the version 7.
 * Platform, customerID, siteID, broadcastID and the overridden identifiers have no default and
 * must be passed. VmapDomain and ipAddress are nullable yet still required arguments.
 */
@Serializable
class FirstLoadMessage(

    val lat: Float? = null,
    val lng: Float? = null,
    val city: String? = null,
    val state: String? = null,
    val country: String? = null,
    val postal: String? = null,
    val metro: String? = null,
    val platform: String,
    val vmapDomain: String?,
    val customerID: String,
    val siteID: String,
    val broadcastID: String,
    val embedURL: String = "",
    val loadTime: Long = 0,
    val lastHopASNumber: Long? = null,
    val lastHopASOrg: String? = null,
    val lastHopDomain: String? = null,
    val lastHopIsAnonProxy: Boolean = false,
    val lastHopIsSat: Boolean = false,
    val lastHopISPName: String? = null,
    val lastHopOrgName: String? = null,
    val lastHopUserType: String? = null,
    val ipAddress: String?,
    @SerialName("version")
    override val kinesis_ingest_version: Long = 7,
    override val playerUUID: String,
    override val broadcastUUID: String,
    override val phpSessionID: String,
    override val playbackType: VMAPContentType,
    @SerialName("timestamp")
    override val timeStamp: Long,
    override val action: MessageType = MessageType.FirstLoad
) : BaseMessage()
