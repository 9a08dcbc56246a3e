package com.brivaza.bfsdk.player

import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.enums.ViewerLimit

/**
 * Casts results to ViewerLimit and errors to APIError. Any other type throws ClassCastException.
 * Both handlers do nothing.
 */
internal class PlayerApiCallback : Callback<ViewerLimit, APIError> {
    override fun onFailure(e: APIError) {
        onError(e as APIError)
    }

    override fun onSuccess(result: ViewerLimit) {
        onResult(result as ViewerLimit)
    }

    fun onError(t: APIError) {}
    fun onResult(result: ViewerLimit) {}
}
