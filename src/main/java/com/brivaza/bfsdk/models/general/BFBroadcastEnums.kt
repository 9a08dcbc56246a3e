/*
 * Nests two enums: Status, which carries no serialization annotation, and ListType, whose values
 * serialize as the lowercase names given in SerialName.
 */
package com.brivaza.bfsdk.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class BFBroadcastEnums {

    enum class Status {
        Unset,
        Upcoming,
        Testing,
        Test,
        Streaming,
        Stopped,
        Archiving,
        Archived,
        Deleted,
        Adhoc,

        Unknown
    }

    @Serializable
    enum class ListType {
        @SerialName("all") All,
        @SerialName("archived") Archived,
        @SerialName("scheduled") Scheduled,
        @SerialName("upcoming") Upcoming,
        /**
         * Serialized with an underscore, so the wire name differs from the constant name by more
         * than case.
         */
        @SerialName("upcoming_or_streaming") UpcomingOrStreaming,
        @SerialName("streaming") Streaming,
        @SerialName("live") Live
    }

}
