package com.brivaza.bfsdk.clientapi.response

import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/* **************************************************************************************************
* This class is for coding the BF API response. This response object is specific for the status
* of a user from the backend.
*
*
* - this class models auth - user status response                             API BACKEND
*
* ************************************************************************************************** */

@Serializable
public class TokenUserStatusResponse (
    public var success: Boolean,
    public var authorized: Boolean,
    public var limit: AppAuthLimits? = null
) : BFSerializable {
    // functions for Kotlinx serialization
    override fun toJsonString(): String {
        // Unlike the login and logout responses, success and authorized have no defaults, so
        // decoding fails if either is absent. The limit field may be null and is then written per
        // the shared serializer's settings.
        val serializer = BFSerializable.serializer
        return serializer.encodeToString(this)
    }
}
