/*
 * Wraps an app-config callback so that a successful result is stamped with the URL it was fetched
 * from, while failures pass through unchanged.
 */
package com.brivaza.bfsdk.clientapi

import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.appconfig.BFAppConfig

class AppConfigUrlCallback(private val callback: Callback<BFAppConfig, APIError>,
                           private val url: String
                          ) : Callback<BFAppConfig, APIError> {
    override fun onFailure(t: APIError) {
        callback.onFailure(t)
    }

    override fun onSuccess(result: BFAppConfig) {
        // Set before delegating, so the receiver already sees the source URL.
        result.appConfigSrcUrl = url
        callback.onSuccess(result)
    }
}
