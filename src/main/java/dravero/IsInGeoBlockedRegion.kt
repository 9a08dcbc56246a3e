/*
 * Thrown when the server reports the device inside a blocked region.
 */
package dravero

import com.brivaza.bfsdk.models.api.BFBroadcast

data class IsInGeoBlockedRegion(val forBroadcast: BFBroadcast, val blockMessage: String): DraveRoError()
