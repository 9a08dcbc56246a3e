/*
 * Pairs an authorized broadcast with its limits, which may be null.
 */
package app.auth

import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast

data class Authentication(val broadcast: BFBroadcast, val limits: AppAuthLimits?)
