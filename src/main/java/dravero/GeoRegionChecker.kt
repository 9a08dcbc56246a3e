/*
 * Decides whether the device may access a broadcast from its location. fetchLocation first works
 * out which location sources both the VMAP settings allow and the device supports and permits.
 * When none qualifies, it throws with the server's block message. Otherwise it finds a location,
 * optionally geocodes it, and sends it to the server through fetchGeoStatusAsync. A blocked answer
 * is thrown as IsInGeoBlockedRegion; otherwise the location is cached in lastLocation, exposed
 * through info, and returned in IsNotInGeoBlockedRegion. Locator errors raised during geocoding
 * propagate out of fetchLocation unchanged.
 */
package dravero

import android.content.Context
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.access.geo.DraveRo
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.fetchGeoStatusAsync
import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.vmap.VMAP
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.isActive
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class GeoRegionChecker(context: Context, client: BFClient, locator: Locator, broadcast: BFBroadcast): VmapLocationSource {
    private val locator = locator
    private val client = client
    private val context = context
    private val broadcast = broadcast
    /**
     * Updated by resolveGeoResult after a passed check, or directly through setLastLocation.
     */
    private var lastLocation: Locator.Info? = null

    override val info: Locator.Info?
        get() = lastLocation

    fun setLastLocation(info: Locator.Info?) {
        lastLocation = info
    }

    /**
     * geocodeLocation already hands back the input unchanged when paid geocoding is off, so in
     * that case both branches yield the same value.
     */
    suspend fun processLocation(vmap: VMAP, info: Locator.Info): Locator.Info? {
        BFLog.debug("LOCATION", "Processing location")
        val locationGeocoded = geocodeLocation(vmap, info)
        return if(vmap.usePaidGeoCoding()) {
            locationGeocoded
        } else {
            info
        }
    }

    override suspend fun fetchLocation(vmap: VMAP): DraveRoOutcome {

        // Only a false value skips the check; no location is gathered or sent to the server.
        if(broadcast.isRegionBlocking == false) {
            return IsNotGeoBlocked.INSTANCE
        }

        // Location sources allowed by the VMAP settings, and what the device offers and permits
        val usePaidGeoCodes = vmap.usePaidGeoLocation() && locator.isPaidLocatorAvailable()
        val useGPSLocation = vmap.allowUntrustedGeoLocation()
        val useIPLookup = vmap.usePaidGeoLocation() && vmap.allowIpLookup()
        val hasLocationCodedFeature = Locator.hasLocationCodedFeature(context)
        val hasGPSFeature = Locator.hasGPSFeature(context)
        val hasIPLookupFeature = Locator.hasIPLookupFeature()
        val isLocationAllowed = Locator.isLocationAllowed(context)
        val isNetworkAllowed = Locator.isNetworkAllowed(context)
        val isIPLookupAllowed = Locator.isIPLookupAllowed(context)
        // verifies the features are available for at least one allowed source
        val deviceHasRequiredFeatures = (usePaidGeoCodes && hasLocationCodedFeature) || (useGPSLocation && hasGPSFeature) || (useIPLookup && hasIPLookupFeature)

        if(!deviceHasRequiredFeatures){
            BFLog.debug("LOCATION", "deviceHasRequiredFeatures false")
            // A null location asks the server only for the block message to carry in the error.
            val check = fetchDraveRo(broadcast, null)
            throw DeviceDoesNotHaveRequiredFeatures(check.blockMessage)
        }

        val deviceHasRequiredPermissions =  (usePaidGeoCodes && isLocationAllowed) || (useGPSLocation && isNetworkAllowed) || (useIPLookup && isIPLookupAllowed)
        if(!deviceHasRequiredPermissions){
            BFLog.debug("LOCATION", "deviceHasRequiredPermissions false")
            val check = fetchDraveRo(broadcast, null)
            throw DeviceDoesNotHaveRequiredPermissions(check.blockMessage)
        }

        // These flags reflect only the device; findDeviceLocation combines them with the
        // VMAP-derived usePaidGeoCodes and useGPSLocation.
        val useLocationCoded = hasLocationCodedFeature && isLocationAllowed
        val useGPS = hasGPSFeature && isNetworkAllowed
        val useIP = hasIPLookupFeature && isIPLookupAllowed

        // The return inside the inner let leaves fetchLocation directly, because let is inline. A
        // null location from findDeviceLocation throws UndeterminedLocation without a message.
        return findDeviceLocation(vmap, usePaidGeoCodes, useLocationCoded, useGPSLocation, useGPS, useIP)?.let { location ->
                processLocation(vmap, location)?.let { processed ->
                    val check = fetchDraveRo(broadcast, processed)
                    return resolveGeoResult(check, broadcast, processed)
                } ?: throw UndeterminedLocation("Failed to process location")
            } ?: throw UndeterminedLocation(null)
        }

    @Throws(IsInGeoBlockedRegion::class)
    private fun resolveGeoResult(check: DraveRo, broadcast: BFBroadcast, info: Locator.Info): IsNotInGeoBlockedRegion {
        val isInBlockedRegion = check.isGeoBlocked
        if (isInBlockedRegion) {
            // Falls back to the SDK's formatted alert text when the server sends no message.
            val message = check.blockMessage ?: BFAlertCodes.formatErrorMessage(BFAlertCode.geoBlockIsInGeoBlockedRegion)
            throw IsInGeoBlockedRegion(broadcast, message)
        }
        // The location is cached only here, so a blocked check leaves info unchanged.
        setLastLocation(info)
        return IsNotInGeoBlockedRegion(broadcast, info)
    }

    private suspend fun fetchDraveRo(broadcast: BFBroadcast, info: Locator.Info?): DraveRo {
        BFLog.debug(
            "LOCATION",
            "Requesting Geo Check"
        )
        BFLog.debug(
            "LOCATION", "Checking access with Location: " + Json.encodeToString(info)
        )
        val response = client.fetchGeoStatusAsync(broadcast.id, info)
        // Only a geoBlocked value of exactly 1 counts as blocked; 0 or any other number passes.
        return DraveRo(response.geoBlocked == 1, response.blockMessage)
    }

    private suspend fun geocodeLocation(vmap: VMAP, location: Locator.Info): Locator.Info =
        suspendCoroutine { continuation ->
            val callback = LocatorCallback(continuation)
            // With paid geocoding, the coroutine resumes through LocatorCallback when the locator
            // answers; without it, the input is returned at once.
            if(vmap.usePaidGeoCoding()) {
                BFLog.debug("LOCATION", "Attempting Geo Code")
                locator.geocode(client, context, location, vmap.googleMapsApiKey, callback)
            } else {
                BFLog.debug("LOCATION", "VMAP does not allow for geoCoding. Using uncoded location instead")
                if(continuation.context.isActive) {
                    continuation.resume(location)
                }
            }
        }

    // Tries the paid locator first, then falls back to the device's own location services.
    private suspend fun findDeviceLocation(vmap: VMAP, usePaidGeoCodes: Boolean, locationCodedAllowed: Boolean, useGPSLocation: Boolean, useGPSLookup: Boolean, ipLookupAllowed: Boolean): Locator.Info? {
        BFLog.debug("LOCATION", "Requesting Device Location")
        // IP lookup is only attempted inside the paid locator call. Example: the VMAP allows paid
        // location and IP lookup but not untrusted location, and the device has IP lookup but no
        // location-coded feature. Both earlier checks then pass through the IP branch, yet neither
        // branch here runs, so the result is null.
        if(usePaidGeoCodes && locationCodedAllowed) {
            locateWithApiKey(vmap, ipLookupAllowed)
        } else {
            null
        }?.let { location ->
            return location
        }
        if(useGPSLocation && useGPSLookup) {
            locateDefault()
        } else {
            null
        } ?.let { location ->
            return location
        }
        BFLog.debug("LOCATION", "All Location services failed to get location")
        return null
    }

    private suspend fun locateWithApiKey(vmap: VMAP, allowIPLookup: Boolean): Locator.Info? {
        // IP lookup is requested only when the VMAP allows it and the device supports and permits
        // it.
        return locator.locate(context, vmap.googleMapsApiKey,vmap.allowIpLookup()  && allowIPLookup, true)
    }

    private suspend fun locateDefault(): Locator.Info?
        = locator.locateDevice(context)

}
