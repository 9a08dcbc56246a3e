/*
 * Holds a template's numeric id and optional text data, and turns itself into a string through the
 * shared BFSerializable format.
 */
package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFTemplate(var id: Long, var data: String? = null) : BFSerializable {

    override fun toJsonString(): String {
        // The type is inferred as BFTemplate, so this class's generated serializer is used.
        return BFSerializable.serializer.encodeToString(this)
    }
}
