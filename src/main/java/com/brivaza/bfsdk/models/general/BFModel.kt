/*
 * Extension functions turn JSON text into BFSerializable models or lists, and lists back into
 * text, all through the shared BFSerializable.serializer.
 */
package com.brivaza.bfsdk.models.general

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

inline fun <reified T: BFSerializable> String.arrayFromJsonString(): ArrayList<T>? {
    // The nullable target type lets a JSON null literal decode to null.
    return BFSerializable.serializer.decodeFromString<ArrayList<T>?>(this)
}

inline fun <reified T: BFSerializable> String.fromJsonString(): T? {
    return BFSerializable.serializer.decodeFromString<T?>(this)
}

inline fun <reified T: BFSerializable> ArrayList<T>.arrayToJsonString(): String {
    return BFSerializable.serializer.encodeToString(this)
}
