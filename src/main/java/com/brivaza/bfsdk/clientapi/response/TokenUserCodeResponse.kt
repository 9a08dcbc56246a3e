/*
 * Carries a success flag and a code string, and encodes itself to JSON through the shared
 * BFSerializable serializer.
 */
package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class TokenUserCodeResponse (
    var success: Boolean,
    var code: String
) : BFSerializable {
    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
