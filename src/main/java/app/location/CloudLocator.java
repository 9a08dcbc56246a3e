package app.location;

import android.content.Context;

import kotlin.coroutines.Continuation;

/**
 * Locates from a request payload, with an optional high-accuracy variant.
 */
public interface CloudLocator {
    Object locateFromPayload(String payload, Context context, Continuation continuation);
    Object locateWithAccuracy(boolean highAccuracy, String payload, Context context, Continuation continuation);
}
