package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/* **************************************************************************************************
* This class is for coding the BF API response. This response object is specific for the sign-
* in of a user with the backend.
*
*
* - this class models auth - login response                                   API BACKEND
*
* ************************************************************************************************** */

@Serializable
public class TokenUserLoginResponse (
    public var success: Boolean = false,
    public var user: AppAuthTokenUser? = null
) : BFSerializable {
    // functions for kotlinx serialization
    override fun toJsonString(): String {
        // The shared BFSerializable serializer keeps output consistent across responses. Both
        // fields have defaults, so an empty object decodes to success false with a null user, and
        // user must be null-checked even when success is true.
        val serializer = BFSerializable.serializer
        return serializer.encodeToString(this)
    }
}
