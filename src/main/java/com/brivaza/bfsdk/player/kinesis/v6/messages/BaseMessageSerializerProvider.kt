/*
 * Supplies a polymorphic BaseMessage serializer, which picks the concrete subclass from the Json's
 * serializers module, such as the one MessagesJsonConfigurator sets.
 */
package com.brivaza.bfsdk.player.kinesis.v6.messages

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer

object BaseMessageSerializerProvider : () -> KSerializer<BaseMessage> {
    override fun invoke(): KSerializer<BaseMessage> {
        return PolymorphicSerializer(BaseMessage::class)
    }
}
