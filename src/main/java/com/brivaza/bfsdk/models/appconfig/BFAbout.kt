package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Contact fields default to null, so decoding tolerates their absence; title and description have
 * no defaults and must be present.
 */
@Serializable
class BFAbout(var contactUrl: String? = null,
              var contactPhone: String? = null,
              var contactEmail: String? = null,
              var copyright: String? = null,

              override val title: String,
              override val description: String,
) : BFSetting, BFSerializable {

    override fun toJsonString(): String {
        // Uses BFAbout's generated serializer, because the reified type here is BFAbout.
        return BFSerializable.serializer.encodeToString(this)
    }
}
