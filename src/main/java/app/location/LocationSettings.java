package app.location;

import android.content.Context;

import kotlin.coroutines.Continuation;

/**
 * Maps an accuracy level to a priority and checks whether location is enabled.
 */
public interface LocationSettings {
    int priorityFor(int accuracy);
    Object checkEnabled(Context context, Continuation continuation);
}
