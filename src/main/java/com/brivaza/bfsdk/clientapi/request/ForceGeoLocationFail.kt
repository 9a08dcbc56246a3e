/*
 * Serializable body holding one forceFail string, written under the key forceFail.
 */
package com.brivaza.bfsdk.clientapi.request

import kotlinx.serialization.Serializable

@Serializable
data class ForceGeoLocationFail  (
   val forceFail : String
)
