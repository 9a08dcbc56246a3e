/*
 * When run, resumes the continuation with null, unless its coroutine's job is no longer active, in
 * which case it does nothing.
 */
package location;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.JobKt;

final class NullResultRunnable implements Runnable {

    final Continuation continuation;

    NullResultRunnable(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        if (!JobKt.isActive(continuation.getContext()))
            return;
        continuation.resumeWith(null);
    }

}
