package app.auth;

import android.content.Context;

import com.brivaza.bfsdk.models.api.AppAuthLimits;

import kotlin.coroutines.Continuation;

/**
 * Fetches the auth limits and holds them. Fetching suspends through the continuation, and
 * getAuthLimits returns whatever was last held.
 */
public interface AuthLimitsProvider {

    Object fetchAuthLimits(String uuid, String hash, Context context, Continuation continuation);

    AppAuthLimits getAuthLimits();
}
