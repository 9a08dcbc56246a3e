package app.location;

import android.content.Context;

import kotlin.coroutines.Continuation;

/** A named, described source that resolves the device location in a coroutine. */
public interface LocationProvider {
    /**
     * Each provider is a named source whose locate call suspends until a result is ready.
     */
    String getName();
    Object locate(Context context, Continuation continuation);
    String getDescription();
}
