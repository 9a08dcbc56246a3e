/*
 * Timer listener that ends a pending location request. It stops the owner's timeout timer and
 * logs, then resumes the continuation with a TimeoutState failure.
 */
package location;

import com.brivaza.bfsdk.adapters.BFLog;

import app.location.TimeoutState;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.JobKt;

import telverex.CountdownTimer;
import telverex.TimerListener;

public final class LocationTimeout extends TimerListener {

    final Continuation continuation;
    final LocationFetcher owner;

    LocationTimeout(LocationFetcher owner, Continuation continuation) {
        this.owner = owner;
        this.continuation = continuation;
    }

    @Override
    public void onTick() {
        CountdownTimer timer = LocationFetcher.getTimeout(owner);
        if (timer != null) {
            timer.stop();
        }
        BFLog.INSTANCE.debug("LOCATION", "Location Services timed out");

        // The failure is delivered only while the coroutine's job is still active; otherwise the
        // tick does nothing more.
        if (!JobKt.isActive(continuation.getContext()))
            return;

        continuation.resumeWith(ResultKt.createFailure(TimeoutState.INSTANCE));
    }

}
