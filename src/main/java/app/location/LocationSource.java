package app.location;

import android.content.Context;

import kotlin.coroutines.Continuation;

/**
 * Single-method location source whose call suspends through a Continuation.
 */
public interface LocationSource {
    Object locate(Context context, Continuation continuation);
}
