/*
 * Resumes a waiting coroutine with the Locator.Info built from a LocationListener update, as the
 * listener-based counterpart of LocationConsumer.
 */
package location

import android.location.Location
import android.location.LocationListener
import com.brivaza.bfsdk.location.abstract_.Locator
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive

class LocationListenerImpl(private val owner: LocationFetcher, private val continuation: Continuation<Locator.Info>): LocationListener {
    override fun onLocationChanged(location: Location) {
        // The owner's timeout is stopped first, so it stops even when the coroutine is inactive
        // and the location is discarded.
        LocationFetcher.getTimeout(owner)?.stop()
        if(!continuation.context.isActive)
            return
        val info = LocationFetcher.locatorInfoOf(owner, location)
        continuation.resume(info)
    }

}
