/*
 * Obtains a coarse device position from LocationManager. It first checks permission and feature
 * support, then picks the best enabled provider for the criteria. A fresh cached fix is returned
 * if one exists; otherwise it waits for one live fix, through getCurrentLocation on API R and
 * later or requestSingleUpdate on earlier versions. Each live request arms a ten-second
 * CountdownTimer kept in timeout and hands the continuation to a listener or consumer and a
 * timeout object, one of which resumes it. The companion functions let other code read the timer
 * and convert a Location. Every result is a Locator.Info marked LocationServices.
 */
package location

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import androidx.annotation.RequiresApi
import app.location.LocationSource
import app.location.PermissionDeniedState
import app.location.UnavailableState
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.location.LocationUtil.Native
import com.brivaza.bfsdk.location.abstract_.LocationMethod
import com.brivaza.bfsdk.location.abstract_.Locator
import java.util.Date
import kotlin.coroutines.suspendCoroutine
import telverex.CountdownTimer

class LocationFetcher(
    private val locationManager: LocationManager?,
) : LocationSource {

    /**
     * This is replaced on each live request, so only the latest timer is reachable through
     * getTimeout.
     */
    private var timeout: CountdownTimer? = null

    /**
     * These criteria ask for coarse accuracy with no speed, bearing or altitude, allow cost and
     * set no power requirement, so getBestProvider may return any enabled provider that meets
     * them.
     */
    private val criteria: Criteria = Criteria().apply {
        accuracy = Criteria.ACCURACY_COARSE
        isSpeedRequired = false
        isBearingRequired = false
        isAltitudeRequired = false
        isCostAllowed = true
        powerRequirement = Criteria.NO_REQUIREMENT
    }

    /**
     * 10 * 1000 = 10,000 ms, which is ten seconds per live request.
     */
    private val timeoutMs = 10 * 1000

    companion object {
        @JvmStatic
        fun getTimeout(owner: LocationFetcher): CountdownTimer? = owner.timeout

        @JvmStatic
        fun locatorInfoOf(owner: LocationFetcher, location: Location): Locator.Info = owner.toLocatorInfo(location)
    }

    override suspend fun locate(context: Context): Locator.Info? {
        // Permission is checked before feature support. Both failures are thrown as shared state
        // instances, unlike a missing manager, which returns null.
        if (!Native.permissionsGranted(context)) {
            throw PermissionDeniedState.INSTANCE
        }
        if (!Native.featureAvailable(context)) {
            throw UnavailableState.INSTANCE
        }
        val managerSafe = locationManager ?: return null
        // The true argument limits the choice to enabled providers. If none qualifies, Unavailable
        // is thrown.
        val providerString = managerSafe.getBestProvider(criteria, true) ?: throw UnavailableState.INSTANCE
        BFLog.debug("LOCATION", "Provider: $providerString: is enabled: ${managerSafe.isProviderEnabled(providerString)}")

        // First try to get last known.
        val lastInfo = lastKnownInfo(managerSafe, providerString)
        // A fresh cached fix avoids any live request.
        if (lastInfo != null) {
            return lastInfo
        }
        // Otherwise poll for location update.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getCurrentLocation exists only from API R onward, hence the version branch.
            awaitCurrentLocation(context, managerSafe, providerString)
        }
        else {
            awaitSingleUpdate(managerSafe, criteria)
        }
    }

    /**
     * This never resumes the continuation itself; LocationListenerImpl or LocationTimeout does.
     * The criteria, not the chosen provider string, are passed, so the platform picks the provider
     * again.
     */
    private suspend fun awaitSingleUpdate(manager: LocationManager, criteria: Criteria): Locator.Info = suspendCoroutine { continuation ->
        val listener = LocationListenerImpl(this, continuation)
        timeout = CountdownTimer(timeoutMs.toLong(), -2L, LocationTimeout(this, continuation))
        // Updates are delivered on the main looper.
        manager.requestSingleUpdate(criteria, listener, Looper.getMainLooper() )
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private suspend fun awaitCurrentLocation(
        context: Context,
        manager: LocationManager,
        provider: String
    ): Locator.Info = suspendCoroutine { continuation ->
        val cancellable = CancellationSignal()
        // The timeout receives the same CancellationSignal that is passed to the request below.
        timeout = CountdownTimer(timeoutMs.toLong(), -2L, CancellableLocationTimeout(this, continuation, cancellable))
        // The result is delivered on the main executor to LocationConsumer, which resumes the
        // continuation.
        manager.getCurrentLocation(
            provider,
            cancellable,
            context.mainExecutor,
            LocationConsumer(continuation, this)
        )
    }

    /**
     * A cached fix is returned only when Locator.isFresh reports true for its timestamp;
     * otherwise null sends the caller to a live request.
     */
    private fun lastKnownInfo(manager: LocationManager, provider: String): Locator.Info? {
        // When there is no cached fix, null is returned and the caller falls through to a live
        // request.
        val lastKnownLocation = manager.getLastKnownLocation(provider) ?: return null
        val timeMs = lastKnownLocation.time
        val fresh = Locator.isFresh(timeMs)
        if (fresh) {
            val time = Date(timeMs)
            BFLog.debug("LOCATION", "Last location fetch time: $time")
            BFLog.debug("LOCATION", "Last location from provider: ${lastKnownLocation.provider} : $lastKnownLocation")
            val builder = Locator.Info.Builder()
            builder.latitude(lastKnownLocation.latitude)
            builder.longitude(lastKnownLocation.longitude)
            builder.method(LocationMethod.LocationServices)
            val info = builder.build()
            // Only the cached path saves the result; toLocatorInfo builds the same data without
            // saving or logging.
            Locator.save(info, false)
            return info
        }
        return null
    }

    private fun toLocatorInfo(location: Location): Locator.Info {
        return Locator.Info.Builder()
            .latitude(location.latitude)
            .longitude(location.longitude)
            .method(LocationMethod.LocationServices)
            .build()
    }
}
