package com.brivaza.bfsdk.models.general

import kotlinx.serialization.StringFormat
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Decoding as a nullable list means the JSON literal null yields null rather than an exception.
 */
inline fun <reified T: BFSerializable> String.arrayFromJsonString(): ArrayList<T>? {
    // The cast throws ClassCastException if BFSerializable.serializer is not a StringFormat.
    return (BFSerializable.serializer as StringFormat).decodeFromString<ArrayList<T>?>(this)
}

inline fun <reified T: BFSerializable> String.fromJsonString(): T? {
    return (BFSerializable.serializer as StringFormat).decodeFromString<T?>(this)
}

inline fun <reified T: BFSerializable> ArrayList<T>.arrayToJsonString(): String {
    return (BFSerializable.serializer as StringFormat).encodeToString(this)
}
