package com.brivaza.bfsdk.clientapi.response

import kotlinx.serialization.Serializable

/**
 * A simple error class extending [Throwable].
 */
@Serializable
actual class APIError actual constructor(
    actual var code: Int,
    override var message: String
) : Throwable()
