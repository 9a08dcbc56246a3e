package com.brivaza.bfsdk.location.abstract_

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import app.location.LocationCallback
import app.location.LocationProvider
import app.location.LocationSettings
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.location.LocationUtil
import com.brivaza.bfsdk.models.vmap.VMAP
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import location.CellInfoProvider
import location.WifiScanner

/**
 * Finds where the device is: through the paid lookup (Wi-Fi, cells, IP), the device's own location
 * services, and reverse geocoding.
 */
interface Locator {
    fun isPaidLocatorAvailable(): Boolean

    suspend fun locate(context: Context, apiKey: String, considerIp: Boolean, triangulate: Boolean): Info?

    suspend fun locateDevice(context: Context): Info?

    fun geocode(client: BFClient, applicationContext: Context, uncoded: Info, apiKey: String, callback: LocationCallback)

    companion object {
        // 5 × 60 × 1000 = 300,000 ms: a cached location older than five minutes is no longer
        // fresh.
        private const val maxAgeMs = 5 * 60 * 1000L
        // Keyed by method and geocoded flag, so a plain and a geocoded fix from one method are
        // kept apart; the value pairs the save time with the location. Entries are never removed;
        // getCached only passes over stale ones.
        private val cache = HashMap<Pair<LocationMethod, Boolean>, Pair<Long, Info>>()

        var useCache = true

        /** A location found by [method], geocoded or not, while it is fresh. */
        fun getCached(method: LocationMethod, geocoded: Boolean): Info? =
            cache[method to geocoded]?.takeIf { isFresh(it.first) }?.second

        // An Info without a method is not saved. A later save under the same key replaces the
        // earlier one and restarts its age.
        fun save(info: Info, geocoded: Boolean) {
            info.method?.let { cache[it to geocoded] = System.currentTimeMillis() to info }
        }

        /** True for a time (ms since the epoch) less than five minutes ago. */
        fun isFresh(timeMs: Long): Boolean = System.currentTimeMillis() - timeMs < maxAgeMs

        // Either a Wi-Fi or a cell receiver is enough for the paid lookup.
        fun hasLocationCodedFeature(context: Context): Boolean =
            LocationUtil.WifiReceiver.featureAvailable(context) || LocationUtil.CellReceiver.featureAvailable(context)

        // The device's own location hardware, which hasRequiredFeatures pairs with
        // allowUntrustedGeoLocation.
        fun hasGPSFeature(context: Context): Boolean = LocationUtil.Native.featureAvailable(context)

        // IP lookup needs no hardware, so it is always available.
        fun hasIPLookupFeature(): Boolean = true

        fun isLocationAllowed(context: Context): Boolean =
            LocationUtil.WifiReceiver.permissionsGranted(context) || LocationUtil.CellReceiver.permissionsGranted(context)

        // Checks the native location permissions, the ones hasRequiredPermissions pairs with
        // allowUntrustedGeoLocation.
        fun isNetworkAllowed(context: Context): Boolean = LocationUtil.Native.permissionsGranted(context)

        fun isIPLookupAllowed(context: Context): Boolean =
            ActivityCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED

        /** Whether the device offers a location source that the VMAP allows. */
        fun hasRequiredFeatures(context: Context, vmap: VMAP): Boolean =
            (vmap.usePaidGeoLocation() && hasLocationCodedFeature(context)) || (vmap.allowUntrustedGeoLocation() && hasGPSFeature(context)) ||
                (vmap.usePaidGeoLocation() && vmap.allowIpLookup() && hasIPLookupFeature())

        /** Whether the app may use a location source that the VMAP allows. */
        fun hasRequiredPermissions(context: Context, vmap: VMAP): Boolean =
            (vmap.usePaidGeoLocation() && isLocationAllowed(context)) || (vmap.allowUntrustedGeoLocation() && isNetworkAllowed(context)) ||
                (vmap.usePaidGeoLocation() && vmap.allowIpLookup() && isIPLookupAllowed(context))

        /** HMAC-SHA256 (hex) of the position and IP address under [key]; null without a key. */
        fun signature(info: Info, ip: String, key: String?): String? {
            // An empty key counts as none too, since SecretKeySpec throws on an empty key.
            if (key.isNullOrEmpty()) return null
            // Key and message are UTF-8 bytes, the default of Kotlin's toByteArray.
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
            // The message is "latitude,longitude,ip", e.g. "40.5,-73.9," then the ip. A null
            // coordinate is written as "null". Each of the 32 bytes gives two lowercase hex
            // digits, so 64 characters.
            return mac.doFinal("${info.latitude},${info.longitude},$ip".toByteArray()).joinToString("") { "%02x".format(it) }
        }

        // The application context keeps the service from pinning a short-lived Activity; a missing
        // service reaches the provider as null.
        fun createLocationProvider(context: Context): LocationProvider =
            CellInfoProvider(context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)

        // Likewise, a missing Wi-Fi service reaches the scanner as null.
        fun createLocationSettings(context: Context): LocationSettings =
            WifiScanner(context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
    }

    /**
     * A position, how it was found and, once geocoded, its place. Posted as JSON to the geo check.
     */
    @Serializable
    data class Info(
        val latitude: Double? = null,
        val longitude: Double? = null,
        val method: LocationMethod? = null,
        @SerialName("country") val countryCode: String? = null,
        @SerialName("state") val regionName: String? = null,
        val county: String? = null,
        val city: String? = null,
        @SerialName("postal_code") val postalCode: String? = null,
    ) {
        /** The place, once geocoded; null before. */
        val address: String?
            get() = listOfNotNull(city, county, regionName, postalCode, countryCode).joinToString(", ").ifEmpty { null }

        /**
         * Each setter swaps in a copy, so an Info already returned by build never changes
         * afterwards; unset fields stay null.
         */
        class Builder {
            private var info = Info()
            fun latitude(latitude: Double) = apply { info = info.copy(latitude = latitude) }
            fun longitude(longitude: Double) = apply { info = info.copy(longitude = longitude) }
            fun method(method: LocationMethod) = apply { info = info.copy(method = method) }
            fun country(country: String) = apply { info = info.copy(countryCode = country) }
            fun state(state: String) = apply { info = info.copy(regionName = state) }
            fun county(county: String) = apply { info = info.copy(county = county) }
            fun city(city: String) = apply { info = info.copy(city = city) }
            fun postalCode(postalCode: String) = apply { info = info.copy(postalCode = postalCode) }
            fun build() = info
        }
    }
}
