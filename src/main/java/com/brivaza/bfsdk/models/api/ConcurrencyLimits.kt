/*
 * Serializable holder for an order's viewer limit, service URL, signature, timeout, heartbeat and
 * player fingerprint; no field has a default, so decoding needs every field.
 */
package com.brivaza.bfsdk.models.api

import kotlinx.serialization.Serializable

@Serializable
class ConcurrencyLimits(
    var orderNumber: String,
    var serviceUrl: String,
    var signature: String,
    var concurrentViewers: Long,
    var timeout: Long,
    var heartbeatInterval: Long,
    var playerFingerprint: String
)
