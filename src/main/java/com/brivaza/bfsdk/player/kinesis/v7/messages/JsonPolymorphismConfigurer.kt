/*
 * Configures a kotlinx JSON builder so BaseMessage values are encoded and decoded polymorphically
 * as heartbeat or action messages, with default-valued properties written out.
 */
package com.brivaza.bfsdk.player.kinesis.v7.messages

import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

internal object JsonPolymorphismConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        configureJson(json)
    }

    fun configureJson(json: JsonBuilder) {
        // Assigning the module replaces any serializers module already set on this builder.
        json.serializersModule = SerializersModule {
            polymorphic(BaseMessage::class) {
                subclass(HeartBeatMessage::class)
                subclass(ActionMessage::class)
            }
        }

        // Without this, properties left at their defaults, such as version and messageType, would
        // be omitted from the output.
        json.encodeDefaults = true
    }
}
