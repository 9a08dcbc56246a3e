/*
 * Bridges a Consumer<Location> callback to a suspended coroutine: the location is turned into
 * Locator.Info through LocationFetcher, and the waiting continuation is resumed with it.
 */
package location

import android.location.Location
import com.brivaza.bfsdk.location.abstract_.Locator
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive

class LocationConsumer(private val continuation: Continuation<Locator.Info>, private val owner: LocationFetcher): Consumer<Location> {
    override fun accept(t: Location) {
        onLocation(t)
    }

    private fun onLocation(location: Location) {
        // If the coroutine's context is no longer active, the location is dropped and the
        // continuation is not resumed.
        if(!continuation.context.isActive)
            return
        val info = LocationFetcher.locatorInfoOf(owner, location)
        continuation.resume(info)
    }
}
