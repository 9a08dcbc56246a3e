/*
 * Request body wrapping a single mutable id, which it encodes to JSON with the shared
 * BFSerializable string format.
 */
package com.brivaza.bfsdk.clientapi.request

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlin.reflect.typeOf
import kotlinx.serialization.Serializable
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer

@Serializable
data class CurrentVideoSourceScheduleRequest (
    var id: Long
) : BFSerializable {

    override fun toJsonString(): String {
        val format: StringFormat = BFSerializable.serializer
        // With no SerialName given, the JSON key is the property name, id.
        return format.encodeToString(format.serializersModule.serializer(typeOf<CurrentVideoSourceScheduleRequest>()), this)
    }
}
