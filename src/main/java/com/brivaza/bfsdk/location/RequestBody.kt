/*
 * Serializable request payload pairing home network codes, radio type and carrier with optional
 * nearby cell tower and Wi-Fi lists.
 */
package com.brivaza.bfsdk.location

import kotlinx.serialization.Serializable

/**
 * Only carrier has no default value.
 */
@Serializable
data class RequestBody(
    val homeMobileCountryCode: Int? = null,
    val homeMobileNetworkCode: Int? = null,
    val radioType: String? = null,
    val carrier: String,
    val considerIp: Boolean = false,
    val cellTowers: List<BaseStation>? = null,
    val wifiAccessPoints: List<WifiAccessPoint>? = null
)
