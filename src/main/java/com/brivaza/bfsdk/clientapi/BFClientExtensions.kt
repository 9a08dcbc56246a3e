/*
 * Turns the callback-based BFClient fetch, login and logout calls into suspend functions, so
 * coroutine code gets the response as a return value and a failure as a thrown APIError. Each
 * wrapper suspends inside suspendCancellableCoroutine, starts the matching client call with an
 * anonymous Callback, and resumes the coroutine from onSuccess or onFailure. Every wrapper except
 * fetchVideoSourceSchedulesAsync checks the caller's Job before resuming on both paths, so results
 * for a cancelled caller are dropped. Parameters are forwarded unchanged, and inDomain, where
 * present, defaults to null and is passed after the callback.
 */
package com.brivaza.bfsdk.clientapi

import com.brivaza.bfsdk.access.geo.DraveRoResponse
import com.brivaza.bfsdk.clientapi.request.AppAuthStartRequest
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.request.CurrentVideoSourceScheduleRequest
import com.brivaza.bfsdk.clientapi.request.PlaylistRequest
import com.brivaza.bfsdk.clientapi.request.SectionRequest
import com.brivaza.bfsdk.clientapi.request.SiteRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserCodeRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLogOutRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLoginRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserStatusRequest
import com.brivaza.bfsdk.clientapi.request.VideoSourceScheduleRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.AppAuthStartResponse
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.clientapi.response.ConcurrencyResponse
import com.brivaza.bfsdk.clientapi.response.CurrentVideoSourceScheduleResponse
import com.brivaza.bfsdk.clientapi.response.PlaylistResponse
import com.brivaza.bfsdk.clientapi.response.SectionResponse
import com.brivaza.bfsdk.clientapi.response.SiteResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserCodeResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLogOutResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLoginResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserStatusResponse
import com.brivaza.bfsdk.clientapi.response.VideoSourceScheduleResponse
import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.api.ConcurrencyLimits
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.enums.DeviceType
import com.brivaza.bfsdk.models.vmap.VMAP

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlinx.coroutines.isActive

/**
 * Extension functions for BFClient that provide suspend function variants
 * of the callback-based methods for use in coroutines
 */

// AppConfig Methods
/**
 * Suspend function variant of [fetchAppConfig]
 */
public suspend fun BFClient.fetchAppConfigAsync(url: String): BFAppConfig {
    // Cancelling the caller ends this wait at once; a result that arrives later is dropped. The
    // callback must call exactly one of onSuccess or onFailure, and only once, because resuming a
    // continuation a second time throws IllegalStateException.
    return suspendCancellableCoroutine { continuation ->
        fetchAppConfig(url, object : Callback<BFAppConfig, Throwable> {
            // The client hands the parsed config to this method, and that value becomes the return
            // value of fetchAppConfigAsync when the suspended caller resumes.
            override fun onSuccess(result: BFAppConfig) {
                // isActive reads the Job in the caller's coroutine context. After cancellation it
                // is false, so the result is dropped instead of going to a continuation that has
                // already finished with CancellationException.
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                // The cast turns the failure into APIError, so callers of these wrappers catch
                // APIError. It requires the client to report failures as APIError instances.
                onApiError(e as APIError)
            }

            // onApiError belongs only to this anonymous object, not to Callback, and it keeps the
            // active check and the resume together on the failure path.
            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // resumeWithException makes the suspension point throw t, so the APIError surfaces
                // as an exception from fetchAppConfigAsync in the calling coroutine.
                continuation.resumeWithException(t)
            }
        })
    }
}

/**
 * Suspend function variant of [fetchAppConfigForPlatform]
 */
public suspend fun BFClient.fetchAppConfigForPlatformAsync(
    platform: DeviceType,
    url: String
): BFAppConfig {
    // This is the same bridge as fetchAppConfigAsync, except that platform is passed ahead of url
    // to fetchAppConfigForPlatform. No inDomain argument is accepted here.
    return suspendCancellableCoroutine { continuation ->
        fetchAppConfigForPlatform(platform, url, object : Callback<BFAppConfig, Throwable> {
            override fun onSuccess(result: BFAppConfig) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                // Failures are narrowed to APIError exactly as in fetchAppConfigAsync before
                // onApiError runs.
                onApiError(e as APIError) }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                continuation.resumeWithException(t)
            }
        })
    }
}


// VMAP Methods
/**
 * Suspend function variant of [fetchVMAP]
 */
public suspend fun BFClient.fetchVMAPAsync(broadcastID: Long, inDomain: String? = null): VMAP {
    // broadcastID goes straight to fetchVMAP. inDomain defaults to null and is passed after the
    // callback, so leaving it out sends null through.
    return suspendCancellableCoroutine { continuation ->
        fetchVMAP(broadcastID, object : Callback<VMAP, Throwable> {
            override fun onSuccess(result: VMAP) {
                // A VMAP that arrives after the caller was cancelled is discarded here, because
                // the caller has already received CancellationException.
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// App Auth Methods
/**
 * Suspend function variant of [fetchAppAuthStart]
 */
public suspend fun BFClient.fetchAppAuthStartAsync(
    request: AppAuthStartRequest,
    inDomain: String? = null
): AppAuthStartResponse {
    // Suspends until fetchAppAuthStart reports back. The request object is forwarded as given, and
    // the response is returned without changes.
    return suspendCancellableCoroutine { continuation ->
        fetchAppAuthStart(request, object : Callback<AppAuthStartResponse, Throwable> {
            override fun onSuccess(result: AppAuthStartResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // An auth start failure is thrown to the caller as the APIError itself, not
                // wrapped in another exception.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// Broadcast Methods
/**
 * Suspend function variant of [fetchBroadcasts]
 */
public suspend fun BFClient.fetchBroadcastsAsync(
    request: BroadcastRequest,
    inDomain: String? = null
): BroadcastResponse {
    // The broadcast request and the optional domain are forwarded to fetchBroadcasts, and the
    // caller resumes with its BroadcastResponse.
    return suspendCancellableCoroutine { continuation ->
        fetchBroadcasts(request, object : Callback<BroadcastResponse, Throwable> {
            override fun onSuccess(result: BroadcastResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // A failure here is rethrown in the caller's coroutine only while its Job is still
                // active.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// Concurrency Methods
/**
 * Suspend function variant of [fetchConcurrencyStatus]
 */
public suspend fun BFClient.fetchConcurrencyStatusAsync(
    limit: ConcurrencyLimits
): ConcurrencyResponse {
    // limit is forwarded to fetchConcurrencyStatus. Like the app config wrappers, this one takes
    // no inDomain argument, so the callback is the last argument.
    return suspendCancellableCoroutine { continuation ->
        fetchConcurrencyStatus(limit, object : Callback<ConcurrencyResponse, Throwable> {
            override fun onSuccess(result: ConcurrencyResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                continuation.resumeWithException(t)
            }
        })
    }
}


// Geo Check Methods
/**
 * Suspend function variant of [fetchGeoStatus]
 */
public suspend fun BFClient.fetchGeoStatusAsync(
    broadcastID: Long,
    location: Locator.Info?,
    inDomain: String? = null
): DraveRoResponse {
    // location may be null and is passed through as null. The result type is DraveRoResponse from
    // the access.geo package rather than a clientapi response type.
    return suspendCancellableCoroutine { continuation ->
        fetchGeoStatus(broadcastID, location, object : Callback<DraveRoResponse, Throwable> {
            override fun onSuccess(result: DraveRoResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // Geo check failures reach the caller as APIError in the same way as the other
                // wrappers.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// Playlist Methods
/**
 * Suspend function variant of [fetchPlaylists]
 */
public suspend fun BFClient.fetchPlaylistsAsync(
    request: PlaylistRequest,
    inDomain: String? = null
): PlaylistResponse {
    // Forwards the playlist request and optional domain to fetchPlaylists and returns the
    // PlaylistResponse the client delivers.
    return suspendCancellableCoroutine { continuation ->
        fetchPlaylists(request, object : Callback<PlaylistResponse, Throwable> {
            override fun onSuccess(result: PlaylistResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // The caller sees a failed playlist fetch as a thrown APIError.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// Section Methods
/**
 * Suspend function variant of [fetchSections]
 */
public suspend fun BFClient.fetchSectionsAsync(
    request: SectionRequest,
    inDomain: String? = null
): SectionResponse {
    // Suspends until fetchSections calls back, then returns its SectionResponse to the caller.
    return suspendCancellableCoroutine { continuation ->
        fetchSections(request, object : Callback<SectionResponse, Throwable> {
            override fun onSuccess(result: SectionResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // Resumes with the section failure only if the caller has not been cancelled
                // meanwhile.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// Site Methods
/**
 * Suspend function variant of [fetchSites]
 */
public suspend fun BFClient.fetchSitesAsync(
    request: SiteRequest,
    inDomain: String? = null
): SiteResponse {
    // The site request and inDomain are passed unchanged to fetchSites, and the caller receives
    // the resulting SiteResponse.
    return suspendCancellableCoroutine { continuation ->
        fetchSites(request, object : Callback<SiteResponse, Throwable> {
            override fun onSuccess(result: SiteResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // A site fetch failure is thrown from fetchSitesAsync as APIError.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// TokenUserCode Methods
/**
 * Suspend function variant of [fetchTokenUserCode]
 */
public suspend fun BFClient.fetchTokenUserCodeAsync(
    request: TokenUserCodeRequest,
    inDomain: String? = null
): TokenUserCodeResponse {
    // Wraps fetchTokenUserCode. Together with fetchTokenUserStatusAsync, loginTokenUserAsync and
    // logOutTokenUserAsync it covers the token user calls, and each of these takes a request
    // object and an optional domain.
    return suspendCancellableCoroutine { continuation ->
        fetchTokenUserCode(request, object : Callback<TokenUserCodeResponse, Throwable> {
            override fun onSuccess(result: TokenUserCodeResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // A failed code request surfaces to the caller as APIError.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// TokenUserStatus Methods
/**
 * Suspend function variant of [fetchTokenUserStatus]
 */
public suspend fun BFClient.fetchTokenUserStatusAsync(
    request: TokenUserStatusRequest,
    inDomain: String? = null
): TokenUserStatusResponse {
    // Suspends on fetchTokenUserStatus and returns the TokenUserStatusResponse once the client
    // calls onSuccess.
    return suspendCancellableCoroutine { continuation ->
        fetchTokenUserStatus(request, object : Callback<TokenUserStatusResponse, Throwable> {
            override fun onSuccess(result: TokenUserStatusResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // A status lookup failure is thrown to the caller only while its Job is active.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// TokenUserLogin Methods
/**
 * Suspend function variant of [loginTokenUser]
 */
public suspend fun BFClient.loginTokenUserAsync(
    request: TokenUserLoginRequest,
    inDomain: String? = null
): TokenUserLoginResponse {
    // Suspends until loginTokenUser reports back. The login request is forwarded as given, and the
    // response is returned to the caller.
    return suspendCancellableCoroutine { continuation ->
        loginTokenUser(request, object : Callback<TokenUserLoginResponse, Throwable> {
            override fun onSuccess(result: TokenUserLoginResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // A rejected or failed login reaches the caller as the APIError from the client.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// TokenUserLogOut Methods
/**
 * Suspend function variant of [logOutTokenUser]
 */
public suspend fun BFClient.logOutTokenUserAsync(
    request: TokenUserLogOutRequest,
    inDomain: String? = null
): TokenUserLogOutResponse {
    // Bridges logOutTokenUser in the same way, returning TokenUserLogOutResponse or throwing
    // APIError.
    return suspendCancellableCoroutine { continuation ->
        logOutTokenUser(request, object : Callback<TokenUserLogOutResponse, Throwable> {
            override fun onSuccess(result: TokenUserLogOutResponse) {
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // Rethrows the logout failure in the calling coroutine unless that coroutine was
                // cancelled first.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// VideoSourceSchedule Methods
/**
 * Suspend function variant of [fetchVideoSourceSchedules]
 */
public suspend fun BFClient.fetchVideoSourceSchedulesAsync(
    request: VideoSourceScheduleRequest,
    inDomain: String? = null
): VideoSourceScheduleResponse {
    // Forwards the schedule request and domain to fetchVideoSourceSchedules, and the caller
    // suspends until one of the callbacks below runs.
    return suspendCancellableCoroutine { continuation ->
        fetchVideoSourceSchedules(request, object : Callback<VideoSourceScheduleResponse, Throwable> {
            override fun onSuccess(result: VideoSourceScheduleResponse) {
                // A schedule list that arrives for a cancelled caller is dropped here.
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                // Narrows the failure to APIError before it reaches onApiError, as the other
                // wrappers do.
                onApiError(e as APIError)

            }

            fun onApiError(t: APIError) {
                // This failure path resumes without first reading isActive. If the caller was
                // already cancelled, suspendCancellableCoroutine ignores that first resume, and
                // the caller keeps its CancellationException.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}


// CurrentVideoSourceSchedule Methods
/**
 * Suspend function variant of [fetchCurrentVideoSourceSchedule]
 */
public suspend fun BFClient.fetchCurrentVideoSourceScheduleAsync(
    request: CurrentVideoSourceScheduleRequest,
    inDomain: String? = null
): CurrentVideoSourceScheduleResponse {
    // Suspends on fetchCurrentVideoSourceSchedule with the request and optional domain, and
    // returns the CurrentVideoSourceScheduleResponse the client delivers.
    return suspendCancellableCoroutine { continuation ->
        fetchCurrentVideoSourceSchedule(request, object : Callback<CurrentVideoSourceScheduleResponse, Throwable> {
            override fun onSuccess(result: CurrentVideoSourceScheduleResponse) {
                // The current schedule is handed back only while the caller's Job is still active.
                if (!continuation.context.isActive) return
                continuation.resume(result)
            }

            override fun onFailure(e: Throwable) {
                onApiError(e as APIError)
            }

            fun onApiError(t: APIError) {
                if (!continuation.context.isActive) return
                // A failure for the current schedule is thrown from the suspend call as APIError.
                continuation.resumeWithException(t)
            }
        }, inDomain)
    }
}
