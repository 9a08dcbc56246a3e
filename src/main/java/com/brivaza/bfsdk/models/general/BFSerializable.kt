package com.brivaza.bfsdk.models.general

import kotlinx.serialization.json.Json

/**
 * A model that writes itself as JSON; the companion holds the one shared Json format and reads
 * models back from JSON.
 */
interface BFSerializable {
    fun toJsonString(): String

    companion object {
        val serializer: Json = Json {
            // Unknown server keys are skipped rather than failing the decode.
            ignoreUnknownKeys = true
            // Properties equal to their defaults are omitted when writing.
            encodeDefaults = false
        }

        /**
         * Null for a null string; a string that is not a T throws.
         */
        inline fun <reified T> deserialize(json: String?): T? =
            json?.let { serializer.decodeFromString<T>(it) }
    }
}
