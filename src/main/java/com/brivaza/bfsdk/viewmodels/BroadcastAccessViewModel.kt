/*
 * Decides whether a broadcast may be shown by running a chain of suspend checks. Each check stops
 * the chain by throwing a BroadcastAccessError that tells the caller what to present instead: an
 * alert, a login prompt or an access-pass purchaser. checkBroadcastAccessStatusAsync runs these
 * steps in order: domain validation, the login check, a VMAP refresh, the draveRo location check,
 * authentication and the concurrency check. It then builds a BroadcastPresentation from the
 * authenticator's limits and the location info. checkBroadcastAccessStatus runs that chain in
 * viewModelScope and reports through a Callback, and stop cancels a running chain.
 */
package com.brivaza.bfsdk.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache.VmapContainer
import app.auth.AuthFailure
import app.auth.AuthLimitsDefault
import app.auth.AuthLimitsProvider
import app.auth.AuthSuccess
import app.auth.BroadcastPresentation
import app.auth.UserDoesNotHaveAccessToContent
import app.authstore.AuthLimitsStore
import auth.BroadcastAuthHandler
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.access.BroadcastAccessError
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.enums.ViewerLimit
import dravero.DeviceDoesNotHaveRequiredFeatures
import dravero.DeviceDoesNotHaveRequiredPermissions
import dravero.FirstSingletonState
import dravero.IsNotGeoBlocked
import dravero.IsInGeoBlockedRegion
import dravero.IsNotInGeoBlockedRegion
import dravero.SecondSingletonState
import dravero.NoVmapIP
import dravero.UndeterminedLocation
import dravero.VmapLocationSource
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps no mutable state of its own. The results that later steps and the final presentation
 * depend on are held by the injected authenticator, geoBlockCheck and vmapContainer.
 */
internal class BroadcastAccessViewModel (
    private val broadcast: BFBroadcast,
    private val loginChecker: BroadcastAuthHandler,
    private val authenticator: AuthLimitsProvider,
    private val geoBlockCheck: VmapLocationSource,
    private val concurrencyCheck: AuthLimitsStore,
    private val vmapContainer: VmapContainer
) : ViewModel(){

    private val TAG = "ACCESS"


    /**
     * Returns at once when requireLogin is No. Otherwise it needs a domain and a stored token,
     * then asks the authenticator for limits keyed by the device GUID. Results other than the
     * default instance or AuthSuccess pass without logging.
     */
    private suspend fun authenticationCheckAsync(context: Context) {
        BFLog.debug(TAG, "authenticationCheck")

        when (broadcast.requireLogin) {
            BFBroadcast.BFRequireLogin.No -> return
            else -> { /* Pass through */ }
        }
        val domain = broadcast.domain
        if (domain == null) {
            // Broadcasts without a domain are normally rejected before the checks run.
            throw BroadcastAccessError.PresentAlert(BFAlertCode.broadcastDomainInvalid)
        }

        val guid = BFCache.getGUID(context)

        // Both a missing token and a token with no string are reported as a not-logged-in alert,
        // not as a login prompt.
        val jwt = loginChecker.authToken?.token ?: throw BroadcastAccessError.PresentAlert(BFAlertCode.userCurrentlyNotLoggedIn)
        try {
            val authenticationResult = authenticator.fetchAuthLimits(
                token = jwt,
                userCode = guid,
                context = context
            )

            BFLog.debug(TAG, "User is Authorized")

            when(authenticationResult) {
                AuthLimitsDefault.instance -> {
                    BFLog.debug(TAG, "Authentication not required: Required Login Type - ${broadcast.requireLogin}")
                }
                is AuthSuccess -> {
                    BFLog.debug(TAG, "Authenticated Limits: ${authenticationResult.payload.limits?.toJsonString()}")
                }
                else -> { /* Pass through */ }
            }

        } catch (e: AuthFailure) {
            BFLog.debug(TAG, "Authentication Failure: $e")
            // The error thrown from this catch is not caught by the Throwable catch below, so the
            // purchaser prompt reaches the caller unchanged; any other failure of fetchAuthLimits
            // becomes a misc alert.
            throw when (e) {
                is UserDoesNotHaveAccessToContent -> {
                    BroadcastAccessError.PresentAccessPassPurchaser(
                        broadcast = broadcast,
                        code = e.code
                    )
                }
            }
        } catch (e: Throwable) {
            BFLog.debug(TAG, "Authentication Failure: $e")
            throw BroadcastAccessError.PresentAlert(BFAlertCode.misc)
        }
    }

    /**
     * Reads the limits that the authenticator holds after the authentication step; with no limits
     * the check passes. A kicked viewer and a zero-viewer limit both end in the same
     * tooManyUsersOnAccount alert.
     */
    private suspend fun concurrencyCheckAsync() {
        BFLog.debug(TAG, "Start Concurrency Check")
        val limits = authenticator.authLimits ?: return
        val value = concurrencyCheck.saveAuthLimits(limits)
        when (value) {
            ViewerLimit.ViewerIsKicked -> {
                throw BroadcastAccessError.PresentAlert(BFAlertCode.tooManyUsersOnAccount)
            }
            ViewerLimit.NoViewersAllowed -> {
                throw BroadcastAccessError.PresentAlert(BFAlertCode.tooManyUsersOnAccount)
            }
            else -> { /* Pass through */ }
        }
    }
    private suspend fun draveRoAsync()
    {
        BFLog.debug(TAG, "draveRo")

        // When the login handler is ready, the location check is skipped and the VMAP is not read
        // at all.
        val isLoggedInOrCachedStreamUrl = loginChecker.isReady

        // Automatically Allow
        if (isLoggedInOrCachedStreamUrl) {
            return
        }

        val vmap = vmapContainer.vmap ?: throw BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadVmap)

        // A blocked or undetermined location arrives as a thrown error rather than a returned
        // value, so every blocking case is mapped by draveRoFailure.
        val value = try {
            geoBlockCheck.fetchLocation(vmap)
        } catch (e: Throwable) {
            throw draveRoFailure(e)
        }

        when (value) {
            IsNotGeoBlocked.INSTANCE -> {
                BFLog.debug(TAG, "IsNotGeoBlocked")
            }
            is IsNotInGeoBlockedRegion -> {
                BFLog.debug(TAG, "IsNotInGeoBlockedRegion")
            }
            else -> { /* Pass Through */ }
        }
    }

    /**
     * Maps a location-fetch error to an alert, attaching the error's blockMessage for the two
     * location cases and the two device cases. Example: IsInGeoBlockedRegion with blockMessage
     * "Blocked" gives PresentAlertWithCustomMessage(geoBlockIsInGeoBlockedRegion, "Blocked"). A
     * null blockMessage, a singleton state or NoVmapIP gives a plain PresentAlert, and unknown
     * errors give misc.
     */
    private fun draveRoFailure(error: Throwable): BroadcastAccessError {
        var message: String? = null
        val alertCode = when(error) {
            FirstSingletonState.INSTANCE ,
            SecondSingletonState.INSTANCE -> {
                BFAlertCode.geoBlockFailedToGetVMap
            }
            NoVmapIP.INSTANCE -> {
                BFAlertCode.geoBlockNoVmapIP
            }
            is UndeterminedLocation -> {
                message = error.blockMessage
                BFAlertCode.geoBlockUndeterminedLocation
            }
            is IsInGeoBlockedRegion -> {
                message = error.blockMessage
                BFAlertCode.geoBlockIsInGeoBlockedRegion
            }
            is DeviceDoesNotHaveRequiredFeatures -> {
                message = error.blockMessage
                BFAlertCode.geoBlockDeviceDoesNotHaveRequiredFeatures
            }
            is DeviceDoesNotHaveRequiredPermissions -> {
                message = error.blockMessage
                BFAlertCode.geoBlockDeviceDoeNotHaveRequiredPermissions
            }
            else -> {
                BFAlertCode.misc
            }
        }


        return if (message == null) {
            BroadcastAccessError.PresentAlert(alertCode)
        } else {
            BroadcastAccessError.PresentAlertWithCustomMessage(alertCode, message)
        }
    }

    /**
     * Throws a login prompt carrying the broadcast domain when the handler reports that login is
     * still needed; otherwise the chain continues.
     */
    private suspend fun loginCheckAsync(context: Context) {
        BFLog.debug(TAG, "loginCheck")

        // Ask the handler whether this broadcast requires a login
        // A true result means login is still needed. Domain was already checked non-null by the
        // caller, so checkNotNull holds here.
        if (loginChecker.handleBroadcast(broadcast, context)) {
            val domain = checkNotNull(broadcast.domain)
            // Present the call back to ask for Login
            throw BroadcastAccessError.PresentLogin(domain)
        }
    }

    /**
     * Rejects a null or empty domain synchronously, before any coroutine starts, so the callback
     * fires on the calling thread in that case.
     */
    internal fun checkBroadcastAccessStatus(context: Context, callback: Callback<BroadcastPresentation, BroadcastAccessError>) {
        val domain = broadcast.domain
        if (domain == null || domain.isEmpty()) {
            callback.onFailure(BroadcastAccessError.PresentAlertWithCustomMessage(BFAlertCode.misc, "Broadcast has invalid domain"))
            return
        }

        // The job is a child of viewModelScope, which is what lets stop() cancel it.
        viewModelScope.launch {
            val result = try {
                checkBroadcastAccessStatusAsync(context)
            } catch (e: Throwable) {
                // Every throwable escaping the checks is a BroadcastAccessError, except when stop()
                // cancelled the check: then it ends quietly.
                if (!isActive) return@launch
                callback.onFailure(e as BroadcastAccessError)
                return@launch
            }

            // Reached only when every check returned without throwing.
            callback.onSuccess(result)
        }
    }

    suspend fun checkBroadcastAccessStatusAsync(context: Context): BroadcastPresentation {
        val domain = broadcast.domain

        // Repeats the domain check so that direct callers of this suspend function get the same
        // rejection as the callback path.
        if (domain == null || domain.isEmpty()) {
            throw BroadcastAccessError.PresentAlertWithCustomMessage(BFAlertCode.misc, "Broadcast has invalid domain")
        }

        // The order matters. The location check reads vmapContainer.vmap after the refresh below,
        // and the concurrency check reads the limits fetched during authentication.
        loginCheckAsync(context)

        // Refresh the VMAP
        val vmap = vmapContainer.refreshVmapAndGetVmap()
        // A failed refresh stops the chain with failedToLoadVmap before any location or
        // authentication request is made.
        if (vmap == null) {
            throw BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadVmap)
        }

        // Geo Check
        draveRoAsync()

        // Authentication Check
        authenticationCheckAsync(context)

        // Concurrency check
        concurrencyCheckAsync()

        // limits and location are read from the injected providers at this point; the steps
        // themselves return nothing.
        return BroadcastPresentation(
            broadcast = broadcast,
            limits =  authenticator.authLimits,
            location = geoBlockCheck.info
        )
    }

    internal fun stop() {
        // Cancels the running checks, and each one then ends without calling its callback. The
        // scope itself is not cancelled and stays usable for later checks.
        viewModelScope.coroutineContext.cancelChildren()
    }
}
