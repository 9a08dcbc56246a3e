package com.brivaza.bfsdk.clientapi.response

import kotlinx.serialization.Serializable

/**
 * A simple error class extending [Throwable].
 */
@Serializable
class APIError constructor(
    var code: Int,
    override var message: String
) : Throwable()
