/*
 * Wraps a broadcast-list callback so that on success every returned broadcast is stamped with the
 * domain the request went to; failures are forwarded untouched.
 */
package com.brivaza.bfsdk.clientapi

import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse

public class BroadcastDomainCallback(
    private val callback: Callback<BroadcastResponse, APIError>,
    private val domain: String
) : Callback<BroadcastResponse, APIError> {
    override fun onFailure(t: APIError) {
        callback.onFailure(t)
    }

    override fun onSuccess(result: BroadcastResponse) {
        // An empty list leaves the response unchanged.
        for (broadcast in result.broadcasts) {
            broadcast.domain = domain
        }
        callback.onSuccess(result)
    }
}
