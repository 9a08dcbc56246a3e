/*
 * Holds the outcome of starting app authorization: two flags, optional limits and an optional
 * code, all serializable to JSON.
 */
package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class AppAuthStartResponse constructor(
    var success: Boolean,
    var authorized: Boolean,
    var limit: AppAuthLimits?,
    var code: String?
): BFSerializable {
    override fun toJsonString(): String {
        // The output format follows the settings of the shared BFSerializable serializer.
        return BFSerializable.serializer.encodeToString(this)
    }
}
