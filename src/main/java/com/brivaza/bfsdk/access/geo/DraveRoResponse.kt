package com.brivaza.bfsdk.access.geo

import kotlinx.serialization.Serializable

/**
 * geoBlocked is decoded as an Int, unlike the Boolean isGeoBlocked in DraveRo.
 */
@Serializable
data class DraveRoResponse (
    val geoBlocked: Int,
    val contentUrl: String,
    val blockMessage: String?,
)
