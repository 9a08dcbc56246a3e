/*
 * Success result holding the broadcast and the location that passed.
 */
package dravero

import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.api.BFBroadcast

data class IsNotInGeoBlockedRegion(val forBroadcast: BFBroadcast, val location: Locator.Info): DraveRoOutcome()
