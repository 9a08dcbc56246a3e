/*
 * Supplies a polymorphic BaseMessage serializer as a function, so each message's concrete subtype
 * comes from the registered subclasses.
 */
package com.brivaza.bfsdk.player.kinesis.v7.messages

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer

internal object BaseMessageSerializerProvider : () -> KSerializer<BaseMessage> {
    override fun invoke(): KSerializer<BaseMessage> {
        return PolymorphicSerializer(BaseMessage::class)
    }
}
