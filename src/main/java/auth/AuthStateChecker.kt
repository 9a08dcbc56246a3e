/*
 * Tracks the app auth-token user for broadcast handling. handleBroadcast loads the logged-in user
 * from BFCache for the broadcast's domain and stores it, and the token getter and isReady then
 * read that stored user. A true result from handleBroadcast means login is still required.
 */
package auth

import android.content.Context
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.api.BFBroadcast.BFRequireLogin

class AuthStateChecker: BroadcastAuthHandler {

    private var currentUser: AppAuthTokenUser? = null
    override fun getAuthToken(): AppAuthTokenUser? = currentUser
    override fun isReady(): Boolean {
        val user = authToken
        return user != null && user.type == 1L
    }

    fun setUser(user: AppAuthTokenUser?) {
        currentUser = user
    }

    override fun handleBroadcast(broadcast: BFBroadcast, context: Context): Boolean {
        if(broadcast.requireLogin == BFRequireLogin.No)
            return false
        // The broadcast's domain must be non-null here, because the !! throws otherwise.
        val user = BFCache.fetchLoggedInAppAuthTokenUser(context, broadcast.domain!!)
        if(user == null)
            return true
        setUser(user)
        if(broadcast.requireLogin != BFRequireLogin.No) {
            if(user.isExpired())
                return true
        }
        return false
    }
}
