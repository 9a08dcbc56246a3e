/*
 * Wraps a current-video-source-schedule callback so that on success both the response and its
 * broadcast are stamped with the request domain; failures are forwarded untouched.
 */
package com.brivaza.bfsdk.clientapi

import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.CurrentVideoSourceScheduleResponse

public class CurrentVideoSourceDomainCallback(
    private val callback: Callback<CurrentVideoSourceScheduleResponse, APIError>,
    private val domain: String
) : Callback<CurrentVideoSourceScheduleResponse, APIError> {
    override fun onFailure(t: APIError) {
        callback.onFailure(t)
    }

    override fun onSuccess(result: CurrentVideoSourceScheduleResponse) {
        result.domain = domain
        // When there is no broadcast, only the response itself gets the domain.
        result.broadcast?.domain = domain
        callback.onSuccess(result)
    }
}
