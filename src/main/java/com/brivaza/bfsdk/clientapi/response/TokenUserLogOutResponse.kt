package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/* **************************************************************************************************
* This class is for coding the BF API response. This response object is specific for the sign-out
* of a user from the backend.
*
*
* - this class models auth - logout response                                  API BACKEND
*
* ************************************************************************************************** */

@Serializable
public class TokenUserLogOutResponse (
    public var success: Boolean = false
) : BFSerializable {
    // functions for Kotlinx Serializable
    override fun toJsonString(): String {
        // Encodes with the shared serializer held by BFSerializable, so every response uses the
        // same JSON settings. Because success defaults to false, a reply that omits it decodes as
        // a failed sign-out.
        val serializer = BFSerializable.serializer
        return serializer.encodeToString(this)
    }
}
