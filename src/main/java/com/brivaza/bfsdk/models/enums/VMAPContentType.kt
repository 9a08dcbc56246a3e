package com.brivaza.bfsdk.models.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The VMAP's content type; the serial names are the VMAP's own values.
 */
@Serializable
enum class VMAPContentType(val value: String) {
    @SerialName("live") Live("live"),
    @SerialName("vod") Vod("vod"),
    @SerialName("unavailable") Unavailable("unavailable");

    companion object {
        /**
         * An exact, case-sensitive match on value; an unknown string gives null rather than
         * throwing.
         */
        fun fromString(value: String): VMAPContentType? = entries.firstOrNull { it.value == value }
    }
}
