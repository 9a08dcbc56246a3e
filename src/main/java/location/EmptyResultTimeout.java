/*
 * Timer listener that ends a wait for scan results by resuming the continuation with an empty
 * list.
 */
package location;

import android.content.BroadcastReceiver;
import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.JobKt;

import telverex.TimerListener;

public final class EmptyResultTimeout extends TimerListener {

    final Continuation continuation;
    final Context context;
    final BroadcastReceiver receiver;

    EmptyResultTimeout(Continuation continuation, Context context, BroadcastReceiver receiver) {
        this.continuation = continuation;
        this.context = context;
        this.receiver = receiver;
    }

    @Override
    public void onTick() {
        // The scan receiver is unregistered first, so late scan results cannot resume again.
        context.unregisterReceiver(receiver);
        // The receiver is unregistered even when the coroutine is no longer active; only the
        // resume is skipped.
        if (!JobKt.isActive(continuation.getContext()))
            return;
        continuation.resumeWith(CollectionsKt.emptyList());
    }

}
