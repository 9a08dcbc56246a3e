/*
 * Serializable description of one Wi-Fi access point; every field is required, with no defaults.
 */
package com.brivaza.bfsdk.location

import kotlinx.serialization.Serializable

@Serializable
data class WifiAccessPoint(
        val macAddress: String,
        val signalStrength: Int,
        val age: Int,
        val channel: Int,
)
