/*
 * Bundles a broadcast with its authorization limits and its location info, where either the limits
 * or the location may be null.
 */
package app.auth

import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast

data class BroadcastPresentation(val broadcast: BFBroadcast,
                                 val limits: AppAuthLimits?,
                                 val location: Locator.Info?)
