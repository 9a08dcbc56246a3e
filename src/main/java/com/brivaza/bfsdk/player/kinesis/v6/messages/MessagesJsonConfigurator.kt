/*
 * Sets up a Json builder so BaseMessage values serialize polymorphically. The four message
 * subclasses are registered under BaseMessage, and defaulted properties are still written out.
 */
package com.brivaza.bfsdk.player.kinesis.v6.messages

import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.serializer

internal object MessagesJsonConfigurator {
    fun configure(json: JsonBuilder) {
        // Assigning replaces any module already set on the builder rather than merging with it.
        json.serializersModule = SerializersModule {
            polymorphic(BaseMessage::class) {
                subclass(FirstLoadMessage::class, serializer())
                subclass(FirstPlayMessage::class, serializer())
                subclass(HeartbeatMessage::class, serializer())
                subclass(MetaMessage::class, serializer())
            }
        }
        // Without this, properties left at their default values would be left out of the encoded
        // JSON.
        json.encodeDefaults = true
    }
}
