/*
 * Logs a token user in or out for one domain, keeping the logged-in user in BFCache between calls.
 * Login returns the cached user when checkForLocalUser is set and one exists; otherwise it asks
 * the client and saves any user returned before reporting success. Logout needs the cached user,
 * because its token is what the request sends. Client errors reach the caller as UserLoginError
 * values.
 */
package com.brivaza.bfsdk.viewmodels

import android.content.Context

import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.TokenUserLogOutRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLoginRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.TokenUserLogOutResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLoginResponse
import com.brivaza.bfsdk.models.api.AppAuthTokenUser

class UserLoginViewModel {
    fun getLoggedInUser(context : Context, domain: String): AppAuthTokenUser? {
        return BFCache.fetchLoggedInAppAuthTokenUser(context, domain)
    }

    /**
     * Passing checkForLocalUser as false forces a server login even when a user is cached, and the
     * new user is then saved.
     */
    fun loginTokenUser(client: BFClient, context : Context, domain: String, callback : Callback<AppAuthTokenUser, UserLoginError>, checkForLocalUser : Boolean = true) {
        // Login the user
        if (checkForLocalUser) {
            val user = BFCache.fetchLoggedInAppAuthTokenUser(context, domain)
            if (user != null) {
                callback.onSuccess(user)
                return
            }
        }

        BFLog.debug("UserLoginViewModel", "Fetching login from CMS")
        client.loginTokenUser(TokenUserLoginRequest(
            deviceGuid = BFCache.getGUID(context)
        ), object : Callback<TokenUserLoginResponse, APIError> {
            override fun onFailure(t: APIError) {
                callback.onFailure(UserLoginError.LoginResponseFail)
            }

            override fun onSuccess(result: TokenUserLoginResponse) {
                val user = result.user
                // A successful response that carries no user counts as a failed login, and nothing
                // is cached.
                if (user == null) {
                    callback.onFailure(UserLoginError.FailedToLogin)
                } else {
                    BFCache.saveLoggedInAppAuthTokenUser(context, user, domain)
                    callback.onSuccess(user)
                }
            }
        }, domain)
    }

    fun logoutTokenUser(client: BFClient, context: Context, domain: String, callback : Callback<Boolean, UserLoginError>) {
        // Logout the user
        val user = BFCache.fetchLoggedInAppAuthTokenUser(context, domain)
        if (user == null) {
            callback.onFailure(UserLoginError.NoUserAvailableToLogout)
            return
        }
        client.logOutTokenUser(TokenUserLogOutRequest(
            token = user.token
        ), object : Callback<TokenUserLogOutResponse, APIError> {
            override fun onFailure(t: APIError) {
                callback.onFailure(UserLoginError.FailedToLogOut)
            }

            override fun onSuccess(result: TokenUserLogOutResponse) {
                // The server's flag is passed through as is, so a false value still arrives
                // through onSuccess.
                callback.onSuccess(result.success)
            }

        }, domain)
        // This runs right after the request is sent, without waiting for either callback, so the
        // cached user is removed whatever the server answers.
        BFCache.removeLoggedInAppAuthTokenUser(context, domain)
    }
}
