/*
 * Carries four optional contact strings, each null until set, and turns them into JSON.
 */
package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFContact : BFSerializable {
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var sms: String? = null

    override fun toJsonString(): String {
        // Relies on the shared BFSerializable serializer, whose settings shape this output.
        return BFSerializable.serializer.encodeToString(this)
    }
}
