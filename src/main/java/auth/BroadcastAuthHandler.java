/*
 * Declares a contract for reporting readiness, supplying an auth token user and handling a
 * broadcast with a Context.
 */
package auth;

import android.content.Context;

import com.brivaza.bfsdk.models.api.AppAuthTokenUser;
import com.brivaza.bfsdk.models.api.BFBroadcast;

public interface BroadcastAuthHandler {

    public boolean isReady();
    public AppAuthTokenUser getAuthToken();
    public boolean handleBroadcast(BFBroadcast bfb, Context context);

}
