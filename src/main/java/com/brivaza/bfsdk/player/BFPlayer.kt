/*
 * Hosts playback of one broadcast in a fragment, from the access check through to a running
 * player. checkUserAccess builds a VmapContainer and a BroadcastAccessViewModel, and on success
 * records the access flag, limits and signed location URL parts. startBroadcast asks
 * broadcastStartStatus whether playback can begin. If so, _startBroadcast builds a fresh
 * PlayerInstance with its controllers; while the VMAP is still loading, the arguments are stored
 * for onVmapFirstLoaded; otherwise a message is shown. Lifecycle callbacks hand the player between
 * the view and a bound PlayerService, and listeners added before a player exists are held and
 * attached when it is created.
 */
package com.brivaza.bfsdk.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.auth.BroadcastPresentation
import app.auth.TokenAuthenticator
import app.authstore.BroadcastConcurrencyChecker
import app.cache.VmapContainer
import app.location.LocationProvider
import app.location.LocationSettings
import auth.AuthStateChecker
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.R
import com.brivaza.bfsdk.access.AccessCheckListener
import com.brivaza.bfsdk.access.BroadcastAccessError
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.adapters.PlayerService
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.enums.PlaybackState
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.vmap.VMAP
import com.brivaza.bfsdk.viewmodels.BroadcastAccessViewModel
import com.google.android.exoplayer2.util.Util
import dravero.GeoRegionChecker
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import location.GeoLocationLookup
import location.LocationFetcher
import location.LocatorImpl
import telverex.AdsController
import telverex.PlayerInstance
import telverex.PlayerInterface
import telverex.PlayerView
import kotlin.math.max

// Fragment that connects its lifecycle to the player instance and its view controllers.
class BFPlayer(isMobile: Boolean = currentUiModeIsMobile) :
    Fragment(if (isMobile) R.layout.bf_video_view  else R.layout.bf_tv_video_view) {
    // Constructs
    companion object {
        /**
         * Stores the broadcast as JSON in the arguments bundle under BROADCAST_KEY, for onCreate
         * to decode. isMobile picks the layout: bf_video_view when true, bf_tv_video_view when
         * false.
         */
        fun newInstance(broadcast: BFBroadcast, isMobile: Boolean = true) = BFPlayer(isMobile).apply {
            arguments = Bundle().apply {
                putString(BROADCAST_KEY,  Json.encodeToString(broadcast))
            }
        }
        const val BROADCAST_KEY = "bfplayer_broadcast"
        var appName: String? = null
        var appVersion: String? = null
        var isUsedForMobile : Boolean? = null
        /**
         * Read only as the constructor's default, so changing it affects only BFPlayer instances
         * constructed afterwards without an explicit isMobile.
         */
        var currentUiModeIsMobile = true
        const val DefaultDomain = "vcloud.brivaza.com"
        /**
         * Companion state, so every BFPlayer in the process shares this client. checkUserAccess
         * changes its domain and setBroadcast replaces it, and either call affects all players.
         */
        var playerClient = BFClient(DefaultDomain)

    }

    private val TAG = "BFPlayer"

    /**
     * Null until _startBroadcast runs and again after onDestroy. Whether it is null decides if the
     * add*Listener methods attach a listener at once or store it.
     */
    internal var playerInstance: PlayerInstance? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * Non-null only while enableBackgroundPlayback's connection is bound, and it must also
     * implement PlayerInterface. switchToService pauses playback instead of handing it off when
     * this is null.
     */
    private var playerService: PlayerInterface? = null

    /**
     * Created in onViewCreated. While it is null, broadcastStartStatus reports ViewNotAttached.
     */
    private var playerViewController: PlayerView? = null
    var overlayController: OverlayController? = null
        private set
    var playerControls: PlayerControls? = null
        private set
    var inputController: InputHandler? = null
        private set
    private var contentController: ContentController? = null
    private var vmapContainer: VmapContainer? = null
    private var broadcastAccessViewModel: BroadcastAccessViewModel? = null

    var isFromResume: Boolean = false
    private var startPosInMs: Long = 0

    private var appAuthLimits: AppAuthLimits? = null
    private var location: Locator.Info? = null
    var broadcast: BFBroadcast? = null
        private set

    var providedContext: Context? = null
    private var apiKey: String? = null
    private var overrideUrl: String? = null
    private var withVideo: Boolean = true

    /**
     * Set when startBroadcast found the VMAP still loading, so onVmapFirstLoaded replays the plain
     * start with the stored arguments.
     */
    private var attemptedPlay: Boolean = false
    /**
     * Set when startBroadcastWhenReady had to wait for the VMAP or when access failed; it takes
     * priority over attemptedPlay in onVmapFirstLoaded.
     */
    private var attemptedAutoPlay: Boolean = false

    var playbackHadBegun: Boolean = false
        private set

    /**
     * These lists are filled only while no player exists, and setStoredListeners copies them onto
     * each new PlayerInstance. They are never cleared, so every later start attaches them again. A
     * listener added while a player exists goes only to that player.
     */
    private val storedPlayStateListeners = ArrayList<PlayStateChangeListener>()
    private val storedTimeChangeListeners = ArrayList<TimeChangeListener>()
    private val storedStateChangeListeners = ArrayList<StateChangeListener>()
    private val storedMetadataListeners = ArrayList<MetadataListener>()
    /**
     * Filled by a successful checkUserAccess. It stays empty when the broadcast is not region
     * blocking or no location was found.
     */
    private var urlComponents = mapOf<String, String>()

    private fun _startBroadcast(
        context: Context,
        overrideUrl: String?,
        withVideo: Boolean,
        vmap: VMAP,
        urlComponents: Map<String, String>,
        startPosInMs: Long,
    ) {
        // Runs once the fragment has resumed, so the player view has been created.
        lifecycleScope.launchWhenResumed {
            // A new PlayerInstance is created on each start, after an earlier start's player and
            // controller are released. Listeners registered before this point live in the stored
            // lists until setStoredListeners adds them below.
            playerInstance?.release()
            contentController?.release()
            // Always built from the application context, because startBroadcast passes
            // context.applicationContext here.
            playerInstance = PlayerInstance(context, playerClient.httpClient)
            // Receives the inverse of withVideo, so automatic track selection is on only for a
            // start without video.
            playerInstance?.setAutoTrackSelect(!withVideo)
            // The view must point at the new player id, otherwise it keeps rendering the released
            // player.
            playerViewController?.setPlayerIndex(playerInstance!!.playerId)
            contentController =  ContentController(
                this@BFPlayer,
                playerInstance!!,
                !withVideo,
                urlComponents,
                overrideUrl,
                vmapContainer!!,
                vmap, startPosInMs, isFromResume,appAuthLimits,playerClient,context,
            )
            // playerService may be null here; the controls are built either way.
            playerControls = PlayerControls(playerInstance!!, playerViewController!!, playerService)
            // Feeds the starting VMAP through the refresh path with no status code and no error,
            // as if it had just been refreshed.
            contentController?.onVmapRefreshed(vmap,null,null)
            overlayController?.isBuffering(true)
            // The !! on overlayController holds because it is created in onViewCreated, before the
            // fragment can reach the resumed state this coroutine waits for.
            inputController = InputHandler(playerControls!!, overlayController!!)
            contentController?.updateBroadcastStatus(vmap)
            // Set only here and never reset, so it stays true after the first start even once the
            // player is released.
            playbackHadBegun = true
            // Runs last, so stored listeners join only after every controller is in place.
            setStoredListeners(playerInstance!!)
        }
    }

    /**
     * Returns null unless a VMAP is present and the broadcast is region blocking. In that case a
     * known location gives a map signed with the VMAP's IP address and the signing key. A missing
     * location shows a persistent overlay message and returns null, which the caller turns into an
     * empty map.
     */
    private fun createContentUriMap(vmap: VMAP?, signingKey: String?, location: Locator.Info?): Map<String, String>? {
        vmap?.let {
            val ipAddress = vmap.ipAddress
            val broadcast = this.broadcast
            if (broadcast != null && broadcast.isRegionBlocking) {
                return if (location != null) {
                    val signature = Locator.signature(location, ipAddress, signingKey)
                    locationMap(location, signature)
                } else {
                    overlayController?.display(
                        "Your location could not be determined accurately, " +
                                "and this broadcast is geoblocked.", -1, false)
                    null
                }
            }
        }
        return null
    }

    private fun createVmapContainer(
        broadcast: BFBroadcast, client: BFClient,
        onFirstLoadCallback: (() -> Unit) ,
    ): VmapContainer {
        // A parse failure is ignored. A first load forwards to onVmapFirstLoaded before the
        // caller's callback. A refresh goes to the content controller and, when a VMAP is present,
        // updates the poster.
        return object : VmapContainer(broadcast, client) {
            override fun onVMAPFailedParse(){}
            override fun onFirstVmapLoad(vmap: VMAP) {
                this@BFPlayer.onVmapFirstLoaded(vmap)
                onFirstLoadCallback()
            }

            override fun onVMAPRefreshed(vmap: VMAP?, statusCode: Int?, error: APIError?) {
                contentController?.onVmapRefreshed(vmap, statusCode, error)
                vmap?.let { overlayController?.setPoster(it.poster) }
            }
        }
    }

    /**
     * Adds only the fields that are non-null. Latitude and longitude are widened to Double before
     * being turned into text, so 40.5 becomes "40.5". With a null signature the "signature" key is
     * left out.
     */
    private fun locationMap(location: Locator.Info, signature: String?): Map<String, String> {
        val map = mutableMapOf<String, String>()
        if (signature != null) { map["signature"] = signature }
        location.city?.let { map["city"] = it }
        location.countryCode?.let { map["country_code"] = it }
        location.latitude?.let {map["latitude"] = it.toDouble().toString() }
        location.longitude?.let {map["longitude"] = it.toDouble().toString() }
        location.postalCode?.let { map["postal_code"] = it }
        location.regionName?.let { map["region_name"] = it }
        return map
    }

    /**
     * After this, broadcastStartStatus returns NoAccess until checkUserAccess succeeds again, so
     * any failed start requires a fresh access check.
     */
    private fun resetAccess() {
        userHasAccessToBroadcast = false
        location = null
        appAuthLimits = null
    }

    private fun setStoredListeners(playerInstance: PlayerInstance) {
        this.storedPlayStateListeners.forEach {playerInstance.addPlayStateListener(it) }
        this.storedTimeChangeListeners.forEach  { playerInstance.addTimeListener(it) }
        this.storedStateChangeListeners.forEach {playerInstance.addStateListener(it) }
        this.storedMetadataListeners.forEach { playerInstance.addMetadataListener(it) }
    }

    private fun showAccessFailMessage(failureReason: BroadcastAccessError) {
        // Used as an expression, so it must cover every BroadcastAccessError subtype; adding a
        // subtype requires a branch here.
        val messageString = when (failureReason) {
            is BroadcastAccessError.PresentAlert -> BFAlertCodes.formatErrorMessage(failureReason.code)
            is BroadcastAccessError.PresentAlertWithCustomMessage ->
                BFAlertCodes.formatErrorMessageWithCustomMessage(failureReason.code, failureReason.message)
            is BroadcastAccessError.PresentAccessPassPurchaser -> "Broadcast requires purchase"
            is BroadcastAccessError.PresentLogin ->
                BFAlertCodes.formatErrorMessage(BFAlertCode.userCurrentlyNotLoggedIn)
        }
        overlayController?.display(messageString, -1, false)
    }

    private fun showBroadcastStartStatusMessage(status: PlaybackState) {
        // LoadingVmap and ReadyToPlay only toggle the buffering indicator and return early. Every
        // other state shows a persistent text message.
        val messageString = when (status) {
            PlaybackState.ViewNotAttached -> "Player view should be created before playback can begin"
            PlaybackState.VmapNotValid -> "VMAP not valid"
            PlaybackState.VmapEmpty -> "Vmap not loaded"
            PlaybackState.BroadcastEmpty -> "Could not load broadcast"
            PlaybackState.LoadingVmap -> { overlayController?.isBuffering(true); return }
            PlaybackState.ReadyToPlay -> { overlayController?.isBuffering(false); return }
            PlaybackState.EmptyContentUri -> "Broadcast Uri empty"
            PlaybackState.NoAccess -> "Access Denied"
        }

        overlayController?.display(messageString, -1, false)
    }

    /**
     * With a bound service, the service and the view are both given the current player id. With no
     * service, playback is paused instead. A RemoteException from the binder is swallowed, leaving
     * the player where it was.
     */
    private fun switchToService() {
        try {
            if (playerService != null) {
                BFLog.debug(TAG, "switching to background (${playerInstance?.playerId})")
                var succeeded = false
                playerInstance?.let { instance ->
                    BFLog.debug(TAG,"playerInstance was NOT null. Setting players")
                    // Called before the view is touched, so the service gets the player even when
                    // no view controller exists; succeeded then stays false.
                    playerService?.setPlayer(instance.playerId)
                    playerViewController?.let {
                        it.setPlayerIndex(instance.playerId)
                        succeeded = true
                    }
                }
                if (!succeeded) { BFLog.debug(TAG,"playerInstance was null") }
            } else {
                BFLog.debug(TAG,"failed to switch to background (no service)")
                BFLog.debug(TAG,"PAUSING")
                playerControls?.pause()
            }
        } catch (e: RemoteException ) { }
    }

    private fun switchToView() {
        // Runs once the fragment has resumed, so the player view has been created.
        lifecycleScope.launchWhenResumed {
            // Runs only while bound: it detaches the service and restarts playback on the view.
            playerService?.let {
                BFLog.debug(TAG,"switching to foreground (${playerInstance?.playerId})")
                var succeeded = false
                playerInstance?.let { instance ->
                    BFLog.debug(TAG,"playerInstance was NOT null. Setting players")
                    playerViewController?.setPlayerIndex(instance.playerId)
                    // setPlayer(-1) detaches the service from the player, and then playback restarts
                    // on the view through stop and play.
                    it.setPlayer(-1)
                    playerControls?.stop()
                    playerControls?.let { controls ->
                        controls.play()
                        succeeded = true
                    }
                }
                if (!succeeded) { BFLog.debug(TAG,"playerInstance was null") }
            }
            // Reached also after the branch above has run, but playerService is still non-null
            // there, so only the unbound case lands here.
            if (playerService == null) {
                BFLog.debug(TAG,"already in foreground (no service)")
                playerControls?.switchToView()
            }
        }
    }

    // Class functions
    fun _playingAd(ad: AdsController) { playerControls?._playingAd(ad) }
    fun _finishedAd(ad: AdsController?) { playerControls?._finishedAd(ad) }

    // Public functions
    fun addMetadataListener(listener: MetadataListener) {
        // With no player yet, the listener is stored so setStoredListeners can attach it on the
        // next start.
        playerInstance?.addMetadataListener(listener) ?: this.storedMetadataListeners.add(listener)
    }

    fun addPlayStateChangeListener(listener: PlayStateChangeListener) {
        playerInstance?.addPlayStateListener(listener) ?: this.storedPlayStateListeners.add(listener)
    }

    fun addTimeChangeListener(listener: TimeChangeListener) {
        playerInstance?.addTimeListener(listener) ?: this.storedTimeChangeListeners.add(listener)
    }

    fun addStateChangeListener(listener: StateChangeListener) {
        playerInstance?.addStateListener(listener) ?: this.storedStateChangeListeners.add(listener)
    }

    fun addAnalyticsListener(listener: AnalyticsListener) {
        // Unlike the four methods above, this listener is not stored: it is dropped when no player
        // exists yet.
        playerInstance?.addAnalyticsListener(listener)
    }

    fun addFullscreenListener(listener: FullscreenListener) {
        // Fullscreen and focus listeners take effect only once onViewCreated has built the view
        // controller; before that the call does nothing.
        playerViewController?.setFullscreenListener(listener)
    }

    fun addOnFocusChangeListener(listener: View.OnFocusChangeListener) {
        playerViewController?.setFocusListener(listener)
    }

    // BroadcastStartStatus
    fun broadcastStartStatus(): PlaybackState {
        // Checks run in a fixed order and the first failure wins: broadcast, container, loading,
        // VMAP, content URI, IP address, access, view. For example, a container that is refreshing
        // with no VMAP yet gives LoadingVmap, while the same container not refreshing gives
        // VmapEmpty.
        if (broadcast == null) return PlaybackState.BroadcastEmpty
        vmapContainer ?: return PlaybackState.VmapEmpty
        vmapContainer?.let {
            if (it.vmap == null) {
                vmapContainer?.let {
                    if (it.isRefreshing) {
                        return PlaybackState.LoadingVmap
                    }
                }
            }
        }
        vmapContainer?.vmap ?: return PlaybackState.VmapEmpty
        vmapContainer?.vmap?.contentUri ?: return PlaybackState.VmapNotValid
        vmapContainer?.vmap?.ipAddress ?: return PlaybackState.VmapNotValid
        vmapContainer?.vmap?.contentUri ?: return PlaybackState.EmptyContentUri
        // This query resets access state as a side effect, so location and limits are cleared even
        // when the caller only reads the status.
        if (!userHasAccessToBroadcast) { this.resetAccess(); return PlaybackState.NoAccess  }
        playerViewController ?: return PlaybackState.ViewNotAttached
        return PlaybackState.ReadyToPlay
    }

    // CheckUserAccess
    fun checkUserAccess(
        broadcast: BFBroadcast,
        context: Context,
        signingKey: String,
        callBack: AccessCheckListener
    ) {

        // Cleared first, so that until the asynchronous check succeeds, broadcastStartStatus
        // reports NoAccess.
        userHasAccessToBroadcast = false
        if (broadcast.domain == null || broadcast.domain!!.isEmpty()) {
            callBack.onAccessFailed(BroadcastAccessError.PresentAlert(BFAlertCode.broadcastDomainInvalid))
            return
        }
        if (broadcast.domain == null || broadcast.domain?.isEmpty() == true) {
            callBack.onAccessFailed(BroadcastAccessError.PresentAlert(BFAlertCode.broadcastDomainInvalid))
            return
        }

        val broadcastDomain = broadcast.domain ?: return
        // The device GUID keys the concurrency check for this broadcast.
        val guid = BFCache.getGUID(context)

        this.broadcast = broadcast
        // Changes the domain of the shared companion client, affecting every BFPlayer that uses
        // it.
        playerClient.setDomain(broadcastDomain)
        // Stops any earlier check before its view model and container are replaced.
        broadcastAccessViewModel?.stop()
        // A new container is built on every check with an empty first-load callback, so a first
        // VMAP load reaches only onVmapFirstLoaded.
        vmapContainer = createVmapContainer(broadcast, playerClient) {}
        val locationProvider: LocationProvider = Locator.createLocationProvider(context)
        val locationSettings: LocationSettings = Locator.createLocationSettings(context)
        val geoLocationLookup = GeoLocationLookup(playerClient, locationProvider, locationSettings)
        // The safe cast yields null when the system service is unavailable, and LocationFetcher
        // receives null.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val locationFetcher = LocationFetcher(locationManager)
        val locatorImpl = LocatorImpl(geoLocationLookup, locationFetcher)
        val tokenAuthenticator = TokenAuthenticator(playerClient, broadcastDomain, broadcast)
        val geoRegionChecker = GeoRegionChecker(context, playerClient, locatorImpl, broadcast)
        val authChecker = AuthStateChecker()
        val concurrencyChecker = BroadcastConcurrencyChecker(playerClient, guid)

        broadcastAccessViewModel = BroadcastAccessViewModel(
            broadcast,
            authChecker,
            tokenAuthenticator,
            geoRegionChecker,
            concurrencyChecker,
            this.vmapContainer!!
        )

        broadcastAccessViewModel?.checkBroadcastAccessStatus(context, object : Callback<BroadcastPresentation, BroadcastAccessError> {
            override fun onSuccess(result: BroadcastPresentation) {
                // Results are stored before the caller is notified, so a startBroadcast made from
                // onAccessSuccessful already sees access granted.
                this@BFPlayer.appAuthLimits = result.limits
                this@BFPlayer.userHasAccessToBroadcast = true
                // vmap is read from the container at the moment of success; if no VMAP has loaded
                // yet, createContentUriMap returns null and urlComponents becomes empty.
                val urlComponents = this@BFPlayer.createContentUriMap(vmap ,
                    signingKey, result.location)
                this@BFPlayer.urlComponents = urlComponents ?: mapOf()

                callBack.onAccessSuccessful(this@BFPlayer)
            }

            override fun onFailure(t: BroadcastAccessError) {
                this@BFPlayer.userHasAccessToBroadcast = false
                this@BFPlayer.showAccessFailMessage(t)
                callBack.onAccessFailed(t)
                BFLog.error("Access", t.toString())
            }
        })
    }

    /**
     * Returns false before the first start, because the input handler exists only once
     * _startBroadcast has run.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean = inputController?.dispatchKeyEvent(event) ?: false
    /**
     * Controls and seeking are disabled for the length of the break; endLinearAdBreak turns both
     * back on.
     */
    fun beginLinearAdBreak() {
        playerInstance?.beginLinearAdBreak()
        playerControls?.disableControls()
        playerControls?.disableSeeking()
    }
    fun endLinearAdBreak() {
        playerInstance?.endLinearAdBreak()
        playerControls?.enableControls()
        playerControls?.enableSeeking()
    }
    fun requestFocus() { view?.requestFocus() }

    val adContainer: ViewGroup? get() = playerViewController?.getAdOverlay()
    val broadcastTitle: String? get() = contentController?.broadcastTitle
    /**
     * Each of these getters returns a neutral value (zero, false, Nothing, Unset or null) when
     * there is no player or content controller.
     */
    val contentDuration: Long get() = playerInstance?.contentDuration ?: 0L
    /**
     * Negative positions are clamped to zero, so -200 reads as 0.
     */
    val contentPosition: Long get() = max(0L, playerInstance?.contentPosition ?: 0L)
    val currentTime: Float get() = playerInstance?.currentPositionSeconds ?: 0.0F
    val duration: Float get() = playerInstance?.durationSeconds ?: 0.0F
    val isPlaying: Boolean get() = playerInstance?.isPlaying ?: false
    val mediaType: MediaType get() = playerInstance?.mediaType ?: MediaType.Nothing
    val playerState: PlayerState get() = playerInstance?.state ?: PlayerState.Unset
    val siteName: String? get() = contentController?.siteName
    val textTracks: List<PlayerFlagHolder>? get() = playerInstance?.getSubtitleTracks()
    val volume: Float get() = playerInstance?.volume ?: 0.0F
    val vmap: VMAP? get() = vmapContainer?.vmap
    /**
     * Set to true only by a successful checkUserAccess; checkUserAccess, its failure path and
     * resetAccess set it back to false.
     */
    var userHasAccessToBroadcast = false
        private set
    val version: String get() = "2.0.23"

    // Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BFLog.debug(TAG,"onCreate")
        // Restores the broadcast stored by newInstance; a player made without arguments keeps its
        // broadcast null until setBroadcast or a start call.
        arguments?.let {
            it.getString(BROADCAST_KEY)?.let { string ->
                broadcast = BFSerializable.serializer.decodeFromString<BFBroadcast?>(string)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player and content controller are released and nulled, then the service is unbound
        // so it stops holding this player.
        playerInstance?.release()
        playerInstance = null
        contentController?.release()
        contentController = null

        context?.let {
            this.disableBackgroundPlayback(it)
        }
    }
    override fun onDetach() {
        super.onDetach()
        BFLog.warn("BFPLAYER", "DETACHED!!!")
    }

    override fun onPause() {
        super.onPause()
        BFLog.debug(TAG,"onPause")
        // The hand-off happens in onPause and onResume on API 23 and lower, and in onStart and
        // onStop above that, so exactly one of each pair does the work.
        if (Util.SDK_INT <= 23) { this.switchToService() }

    }

    override fun onResume() {
        super.onResume()
        BFLog.debug(TAG,"onResume")
        if (Util.SDK_INT <= 23) { this.switchToView(); }
    }

    override fun onStart() {
        super.onStart()
        BFLog.debug(TAG,"onStart")
        if (Util.SDK_INT > 23) { this.switchToView(); }
    }

    override fun onStop() {
        super.onStop()
        BFLog.debug(TAG, "onStop")
        if (Util.SDK_INT > 23) { this.switchToService(); }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both controllers must exist before _startBroadcast, which dereferences them with !!.
        playerViewController = PlayerView(view, this)
        overlayController = OverlayController(playerViewController!!)
    }

    // InternalFunctions
    // Resumes a start request that was waiting for the first VMAP.
    internal fun onVmapFirstLoaded(vmap: VMAP) {
        // Auto-play is retried only if the broadcast, the context and the signing key are all
        // still stored; if any is missing, the method returns and nothing starts.
        if (attemptedAutoPlay) {
            val broadcast = this.broadcast ?: return
            val context = this.providedContext ?: return
            val apiKey = this.apiKey ?: return
            startBroadcastWhenReady(
                broadcast, context, apiKey, overrideUrl, withVideo, startPosInMs)
            // The stored keys are cleared only on the auto-play path, which prevents them being
            // replayed on a later first load; the context stays, as the ads ask for it.
            this.apiKey = null
            this.overrideUrl = null
        } else if (attemptedPlay) {
            // The plain path replays startBroadcast with the stored overrideUrl, withVideo and
            // start position; startBroadcast clears attemptedPlay again.
            val context = this.providedContext ?: return
            this.startBroadcast(context, overrideUrl, withVideo, startPosInMs)
        }
    }

    /**
     * Does nothing without a broadcast. It creates a container only when none exists; this
     * container does not update the poster on refresh, unlike the one from createVmapContainer.
     */
    fun refreshVmap() {
        val broadcast = this.broadcast ?: return
        if (vmapContainer == null) {
            vmapContainer = object : VmapContainer(broadcast, playerClient) {
                override fun onVMAPFailedParse(){}
                override fun onFirstVmapLoad(vmap: VMAP) {
                    this@BFPlayer.onVmapFirstLoaded(vmap)
                }

                override fun onVMAPRefreshed(vmap: VMAP?, statusCode: Int?, error: APIError?) {
                    contentController?.onVmapRefreshed(vmap, statusCode, error)
                }
            }
        }
        vmapContainer?.refreshVmap()
    }

    internal fun setState(state: PlayerState) {  playerInstance?.setState(state) }

    // Setters
    fun setStartTimeMs(sourceStartPositionMs: Long) { playerInstance?.setPendingSeek(sourceStartPositionMs) }
    /**
     * Replaces the shared client with a new one on the default domain, dropping any domain an
     * earlier checkUserAccess set.
     */
    fun setBroadcast(broadcast: BFBroadcast, providedContext: Context) {
        this.providedContext = providedContext
        playerClient = BFClient(DefaultDomain)
        this.broadcast = broadcast;
    }

    fun setVolume(volume: Float) { playerInstance?.setVolume(volume ) }
    fun deviceHasRequiredFeatures(applicationContext: Context, vmap: VMAP):  Boolean {
        return Locator.hasRequiredFeatures(applicationContext, vmap)
    }

    fun deviceHasRequiredPermissions(applicationContext: Context, vmap: VMAP): Boolean {
        return Locator.hasRequiredPermissions(applicationContext, vmap)
    }

    /** Binds PlayerService; once bound, playback goes on there with its notification. */
    fun enableBackgroundPlayback(context: Context) {
        // Returns early while a connection is held, including after an unexpected disconnect, so
        // only one bind is ever outstanding.
        if (serviceConnection != null) return
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The safe cast leaves playerService null when the binder does not implement
                // PlayerInterface, and switchToService then pauses.
                playerService = service as? PlayerInterface
                switchToService()
            }

            // The connection is kept, so playerService stays null until disableBackgroundPlayback
            // unbinds it.
            override fun onServiceDisconnected(name: ComponentName?) { playerService = null }
        }
        serviceConnection = connection
        context.bindService(Intent(context, PlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /** Takes playback back from PlayerService (dropping its notification) and unbinds it. */
    fun disableBackgroundPlayback(context: Context) {
        // Does nothing when not bound.
        val connection = serviceConnection ?: return
        // setPlayer(-1) detaches the service from the player before unbinding, so the view can
        // take over in switchToView.
        playerService?.setPlayer(-1)
        playerService = null
        serviceConnection = null
        context.unbindService(connection)
        // With playerService now null, switchToView goes through the no-service branch and calls
        // playerControls.switchToView.
        switchToView()
    }

    enum class MediaType { Nothing, NetworkId, Content }

    /**
     * Returns true when playback starts or is queued behind a loading VMAP, and false when a
     * status message is shown instead.
     */
    fun startBroadcast(
        context: Context,
        overrideUrl: String? = null,
        withVideo: Boolean = true,
        startPosInMs: Long = 0
    ): Boolean {

        // Clears any earlier queued start, so only the latest call is replayed by
        // onVmapFirstLoaded.
        attemptedPlay = false
        return when (val status = broadcastStartStatus()) {
            PlaybackState.NoAccess,
            PlaybackState.ViewNotAttached,
            PlaybackState.VmapEmpty,
            PlaybackState.BroadcastEmpty,
            PlaybackState.VmapNotValid, PlaybackState.EmptyContentUri-> {
                // A failure also clears access, so the caller must run checkUserAccess before
                // trying again.
                this.resetAccess()
                this.showBroadcastStartStatusMessage(status)
                false
            }
            PlaybackState.ReadyToPlay -> {
                // The !! holds because ReadyToPlay is returned only after the VMAP was found
                // non-null.
                this._startBroadcast(context.applicationContext, overrideUrl, withVideo, this.vmap!!, this.urlComponents, startPosInMs)
                true
            }
            PlaybackState.LoadingVmap -> {
                overlayController?.isBuffering(true)
                // The arguments are stored so onVmapFirstLoaded can call this method again once
                // the first VMAP arrives.
                attemptedPlay = true
                this.broadcast = broadcast;
                this.providedContext = context

                this.overrideUrl = overrideUrl
                this.withVideo = withVideo
                this.startPosInMs = startPosInMs
                true
            }
        }
    }


    /**
     * Stores every argument first, because the resumed coroutine and onVmapFirstLoaded both read
     * them later; signingKey is kept as apiKey. Once the fragment has resumed: NoAccess runs the
     * access check and starts on success; a missing or loading VMAP queues an auto-play and
     * refreshes; ReadyToPlay starts at once; any other state shows a message.
     */
    fun startBroadcastWhenReady(
        broadcast: BFBroadcast, context: Context, signingKey: String = "", overrideUrl: String? = null,
        withVideo: Boolean = true, startPosInMs: Long= 0
    ) {
        // Cleared so a call from onVmapFirstLoaded does not loop, unless this call itself has to
        // wait again.
        attemptedAutoPlay = false
        this.broadcast = broadcast;
        this.providedContext = context
        this.apiKey = signingKey
        this.overrideUrl = overrideUrl
        this.withVideo = withVideo
        this.startPosInMs = startPosInMs


        // Runs once the fragment has resumed, so the player view has been created.
        lifecycleScope.launchWhenResumed {
            when (val status = broadcastStartStatus()) {
                PlaybackState.NoAccess -> {
                    this@BFPlayer.checkUserAccess(broadcast, context.applicationContext, signingKey,
                        object  : AccessCheckListener() {
                        // The message is shown only on a first failure. Setting attemptedAutoPlay
                        // means a later first VMAP load from the new container retries this whole
                        // method with the stored arguments.
                        override fun onAccessFailed(accessError: BroadcastAccessError) {
                            if (!attemptedAutoPlay) { showAccessFailMessage(accessError) }
                            attemptedAutoPlay = true
                        }
                        override fun onAccessSuccessful(player: BFPlayer) {
                            // Receives the original context; startBroadcast converts it to the
                            // application context itself when it builds the player.
                            player.startBroadcast(context, overrideUrl, withVideo, startPosInMs)
                        }
                    })
                }
                // Marks auto-play as pending before refreshing (or while the first VMAP loads), so
                // the first VMAP load calls startBroadcastWhenReady again with the stored arguments.
                PlaybackState.VmapEmpty, PlaybackState.LoadingVmap -> {
                    attemptedAutoPlay = true
                    this@BFPlayer.refreshVmap()
                }
                PlaybackState.ReadyToPlay -> {
                    this@BFPlayer.startBroadcast(context.applicationContext, overrideUrl, withVideo, startPosInMs)
                }
                else -> this@BFPlayer.showBroadcastStartStatusMessage(status)
            }
        }
    }
}
