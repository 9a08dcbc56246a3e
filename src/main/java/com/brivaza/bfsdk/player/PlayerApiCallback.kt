package com.brivaza.bfsdk.player

import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.enums.ViewerLimit

/**
 * Both handlers do nothing.
 */
internal class PlayerApiCallback : Callback<ViewerLimit, APIError> {
    override fun onFailure(e: APIError) {
        onError(e)
    }

    override fun onSuccess(result: ViewerLimit) {
        onResult(result)
    }

    fun onError(t: APIError) {}
    fun onResult(result: ViewerLimit) {}
}
