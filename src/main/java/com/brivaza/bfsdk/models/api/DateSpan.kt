/*
 * Holds an optional date range, each end serialized through a nullable date-as-string serializer,
 * and encodes itself to JSON with the shared BFSerializable encoder.
 */
package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import serialization.date.NullableDateAsStringSerializer

@Serializable
class DateSpan (
    @Serializable(with = NullableDateAsStringSerializer::class)
    var from: Date? = null,
    @Serializable(with = NullableDateAsStringSerializer::class)
    var to: Date? = null): BFSerializable
{
    override fun toJsonString(): String {
        // Type inference picks the serializer generated for DateSpan.
        return BFSerializable.serializer.encodeToString(this)
    }
}
