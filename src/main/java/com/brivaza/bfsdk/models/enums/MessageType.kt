package com.brivaza.bfsdk.models.enums

import kotlinx.serialization.Serializable

/**
 * Written by constant name, as no serial names are given.
 */
@Serializable
enum class MessageType { FirstLoad, FirstPlay, Heartbeat, Meta, Action }
