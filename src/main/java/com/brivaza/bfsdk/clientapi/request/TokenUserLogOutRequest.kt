/*
 * Wraps a token string and encodes it as a JSON object under the key token, using the shared
 * BFSerializable serializer.
 */
package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class TokenUserLogOutRequest(
    @SerialName("token")
    val token: String
): BFSerializable {
    override fun toJsonString(): String {
        // The explicit type argument selects this class's generated serializer.
        return BFSerializable.serializer.encodeToString<TokenUserLogOutRequest>(this)
    }
}
