/*
 * Serializable geo-block result: a blocked flag plus an optional message.
 */
package com.brivaza.bfsdk.access.geo

import kotlinx.serialization.Serializable

@Serializable
data class DraveRo (
    val isGeoBlocked: Boolean,
    val blockMessage: String?,
)
