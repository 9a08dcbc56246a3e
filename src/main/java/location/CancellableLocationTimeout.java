/*
 * Timer listener that ends a pending location request when its countdown fires. It stops the
 * owner's timeout timer, logs, and then, if the waiting coroutine is still active, cancels the
 * signal and resumes the continuation with a TimeoutState failure.
 */
package location;

import android.os.CancellationSignal;

import com.brivaza.bfsdk.adapters.BFLog;

import app.location.TimeoutState;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.JobKt;

import telverex.CountdownTimer;
import telverex.TimerListener;

public final class CancellableLocationTimeout extends TimerListener {

    final Continuation continuation;
    final LocationFetcher owner;
    final CancellationSignal cancellationSignal;

    CancellableLocationTimeout(LocationFetcher owner, Continuation continuation, CancellationSignal cancellationSignal) {
        this.owner = owner;
        this.continuation = continuation;
        this.cancellationSignal = cancellationSignal;
    }

    @Override
    public void onTick() {
        CountdownTimer timer = LocationFetcher.getTimeout(owner);
        if (timer != null) {
            timer.stop();
        }
        BFLog.INSTANCE.debug("LOCATION", "Location Services timed out");

        // A coroutine that is already finished or cancelled is left untouched.
        if (!JobKt.isActive(continuation.getContext()))
            return;

        // The signal is cancelled before resuming, so the request tied to it is told to stop.
        cancellationSignal.cancel();

        continuation.resumeWith(ResultKt.createFailure(TimeoutState.INSTANCE));
    }

}
