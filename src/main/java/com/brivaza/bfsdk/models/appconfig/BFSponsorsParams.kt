package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * A missing sponsors key decodes to null, which differs from an empty list.
 */
@Serializable
class BFSponsorsParams(
    val sponsors: ArrayList<BFSponsor>? = null
) : BFSerializable {

    override fun toJsonString(): String {
        val format = BFSerializable.serializer
        return format.encodeToString(format.serializersModule.serializer(typeOf<BFSponsorsParams>()), this)
    }
}
