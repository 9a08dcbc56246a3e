/*
 * Bridges the callback-based locator into a suspended coroutine. geocodeLocation creates one per
 * call. A location resumes the coroutine with that value, and an error raises the LocationError
 * inside it.
 */
package dravero

import app.location.LocationCallback
import app.location.LocationError
import com.brivaza.bfsdk.location.abstract_.Locator
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.isActive

// Hands the locator's result to the waiting coroutine, unless it is no longer active
class LocatorCallback(private val continuation: Continuation<Locator.Info>) : LocationCallback() {
    override fun onLocation(locationInfo: Locator.Info) {
        if(continuation.context.isActive.not()) { return }
        continuation.resume(locationInfo)
    }

    override fun onError(reason: LocationError) {
        if(continuation.context.isActive.not()) { return }
        // resumeWithException needs a Throwable, so LocationError is one.
        continuation.resumeWithException(reason)
    }
}
