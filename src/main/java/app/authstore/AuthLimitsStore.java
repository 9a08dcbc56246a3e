package app.authstore;

import com.brivaza.bfsdk.models.api.AppAuthLimits;

import kotlin.coroutines.Continuation;

/**
 * Persists auth limits. This is a suspending call, so its Object result may be a suspension marker
 * rather than a value.
 */
public interface AuthLimitsStore {

    Object saveAuthLimits(AppAuthLimits authLimits, Continuation continuation);
}
