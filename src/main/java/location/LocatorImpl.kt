/*
 * Implements Locator by combining a device LocationSource, a CloudLocator for triangulation and IP
 * lookups, and a reverse-geocoding HTTP request. Every path first checks the Locator cache, keyed
 * by LocationMethod, when Locator.useCache is set. It falls through to a live lookup only when the
 * cache has no entry. The lookups are suspend functions that return Locator.Info or null, while
 * geocoding delivers its result through a LocationCallback.
 */
package location

import android.content.Context
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.location.abstract_.LocationMethod
import com.brivaza.bfsdk.location.abstract_.Locator
import app.location.CloudLocator
import app.location.LocationCallback
import app.location.LocationSource
import app.location.isSupported
import okhttp3.Request

class LocatorImpl(private val triangulator: CloudLocator, private val nativeReceiver: LocationSource): Locator {
    /**
     * Reports the package-level isSupported value from app.location.
     */
    override fun isPaidLocatorAvailable(): Boolean = isSupported

    override suspend fun locateDevice(context: Context): Locator.Info? {
        if(Locator.useCache) {
            val cached = Locator.getCached(LocationMethod.LocationServices, false)
            if(cached != null)
                return cached
        }
        // The source receives the application context rather than the caller's context.
        return nativeReceiver.locate(context.applicationContext)
    }

    override suspend fun locate(
        context: Context,
        apiKey: String,
        considerIp: Boolean,
        triangulate: Boolean
    ): Locator.Info? {
        if(triangulate) {
            if(Locator.useCache) {
                val cached = Locator.getCached(LocationMethod.Triangulation, false)
                if(cached != null)
                    return cached
            }
            // Cell lookups go to triangulation; otherwise the IP lookup is used.
            return triangulator.triangulate(considerIp, apiKey, context)
        } else {
            if(Locator.useCache) {
                val cached = Locator.getCached(LocationMethod.IP, false)
                if(cached != null)
                    return cached
            }
            return triangulator.locateByIp(apiKey, context)
        }
    }

    override fun geocode(
        client: BFClient,
        applicationContext: Context,
        uncoded: Locator.Info,
        apiKey: String,
        callback: LocationCallback
    ) {
        // Info that already has an address is passed to the callback at once, with no cache lookup
        // and no request.
        if(uncoded.address != null) {
            callback.onLocation(uncoded)
            return
        }
        if(Locator.useCache) {
            val method = uncoded.method
            if(method != null) {
                // The cache is queried under the info's own method, with true as the second
                // argument, unlike the lookups above. Info without a method skips the cache.
                val cached = Locator.getCached(method, true)
                if (cached != null) {
                    callback.onLocation(cached)
                    return
                }
            }
        }
        // GeocodeCallback parses the reply and keeps the original info, so its coordinates and
        // method carry into the result.
        client.sendReceiveStringBack(Request.Builder().url(
            "https://maps.googleapis.com/maps/api/geocode/json?latlng=${uncoded.latitude},${uncoded.longitude}&key=${apiKey}"
        ).get().build(), GeocodeCallback(uncoded, callback))
    }
}
