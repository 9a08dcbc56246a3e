/*
 * Wraps a mutable list of BFApp entries for embedded apps and encodes it to JSON; unlike the
 * setting classes, it has no title or description.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

// -----------------------------------------------------------------------------------------------
// EMBEDDED APP(s)
// Services often include additional embedded apps within them
// -----------------------------------------------------------------------------------------------
@Serializable
class BFEmbeddedApp (

    var embeddedApps: ArrayList<BFApp> = ArrayList()

) : BFSerializable{

    override fun toJsonString(): String {
        // The default empty list is written only if the serializer is set to encode default
        // values.
        return BFSerializable.serializer.encodeToString(this)
    }
}
