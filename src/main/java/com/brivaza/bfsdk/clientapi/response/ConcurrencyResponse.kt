/*
 * Holds one boolean, kick, serialized under that same key name.
 */
package com.brivaza.bfsdk.clientapi.response

import kotlinx.serialization.Serializable

@Serializable
data class ConcurrencyResponse(
    val kick: Boolean
)
