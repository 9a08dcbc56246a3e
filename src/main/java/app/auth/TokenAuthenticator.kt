/*
 * Checks whether a token grants access to one broadcast on one domain, and remembers the limits
 * that come back. fetchAuthLimits asks the client for the token's status. When the token is
 * authorized, it stores the limits through setLimits, which authLimits then exposes, and returns
 * them wrapped in a success. Otherwise it fetches a code for the user code and throws it inside
 * UserDoesNotHaveAccessToContent.
 */
package app.auth

import android.content.Context
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.fetchTokenUserCodeAsync
import com.brivaza.bfsdk.clientapi.fetchTokenUserStatusAsync
import com.brivaza.bfsdk.clientapi.request.TokenUserCodeRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserStatusRequest
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * Token User Authentication
 */
class TokenAuthenticator(private val client: BFClient, private val domain: String, private val broadcast: BFBroadcast) : AuthLimitsProvider {

    private var limits: AppAuthLimits? = null

    override val authLimits: AppAuthLimits? get() {
        return limits
    }

    fun setLimits(limits: AppAuthLimits?) {
        this.limits = limits
    }

    override suspend fun fetchAuthLimits(
        token: String, userCode: String, context: Context
    ): AuthResult {
        val request = TokenUserStatusRequest(
            token, broadcast.id
        )
        // An exception from the status request is caught here, so it leads to the denial branch
        // instead of escaping.
        val response = runCatching {
            client.fetchTokenUserStatusAsync(
                request, domain
            )
        }

        if (response.isSuccess && response.getOrThrow().authorized) {
            setLimits(response.getOrThrow().limit)
            return AuthSuccess(Authentication(broadcast, response.getOrThrow().limit))
        } else {
            // A failure of this code request is not caught, so it reaches the caller in place of
            // the access exception.
            val failure = client.fetchTokenUserCodeAsync(
                TokenUserCodeRequest(
                    userCode, broadcast.id
                ), domain
            )
            throw UserDoesNotHaveAccessToContent(failure.code)
        }

    }

}
