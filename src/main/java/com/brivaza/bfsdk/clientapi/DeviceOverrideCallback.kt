/*
 * On success, looks up the platform's override URL in the fetched app config and refetches from
 * that URL through the client; without an override, the fetched config is delivered as is.
 */
package com.brivaza.bfsdk.clientapi

import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.enums.DeviceType

class DeviceOverrideCallback(
    private val callback: Callback<BFAppConfig, APIError>,
    private val platform: DeviceType,
    private val client: BFClient,
) : Callback<BFAppConfig, APIError> {
    override fun onFailure(t: APIError) {
        callback.onFailure(t)
    }

    override fun onSuccess(result: BFAppConfig) {

        // Other platforms, a missing override block or a null entry all yield null, which means no
        // override.
        val url = when(platform) {
            DeviceType.AndroidTV -> result.deviceOverride?.androidTV
            DeviceType.AmazonFireTV -> result.deviceOverride?.amazonFireTV
            DeviceType.AndroidMobile -> result.deviceOverride?.androidMobile
            DeviceType.AmazonFireMobile -> result.deviceOverride?.amazonFireMobile
            else -> null
        }

        url?.let {
            // Passes the original callback rather than this wrapper, so the override config is not
            // checked for further overrides.
            client.fetchAppConfig(it.toString(), callback)
        } ?: run {
            callback.onSuccess(result)
        }
    }
}
