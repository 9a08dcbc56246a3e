package com.brivaza.bfsdk.clientapi.response

import kotlinx.serialization.Serializable

/**
 * The server's error envelope: {"error":{"code":N,"message":"..."}}.
 */
@Serializable
class ErrorResponse(val error: APIError)
