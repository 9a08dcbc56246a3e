/*
 * Carries an order number, service URL, signature and three numeric settings, and encodes itself
 * to JSON with the serializer shared through BFSerializable.
 */
package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Constructor parameters have no defaults and non-null types, so decoding fails unless every key,
 * including the snake_case names from SerialName, is present and non-null.
 */
@Serializable
class AppAuthLimits(
    @SerialName("order_number") var orderNumber: String,
    @SerialName("service_url") var serviceUrl: String,
    var signature: String,
    @SerialName("concurrent_viewers") var concurrentViewers: Long,
    var timeout: Long,
    @SerialName("heartbeat_interval") var heartbeatInterval: Long
): BFSerializable
{
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
