/*
 * Pairs a required numeric id with an optional title that defaults to null, and encodes itself to
 * JSON through the shared BFSerializable serializer.
 */
package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFCustomer(
    var id: Long,
    var title: String? = null,
) : BFSerializable {
    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }
}
