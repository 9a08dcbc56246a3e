/*
 * Drives one player's content session: it queues and plays pre-roll ads, hands the built content
 * URL to the player instance, and runs mid-roll breaks signalled by the stream's timed metadata.
 * VMAP results arrive through onVmapRefreshed, which creates a live or on-demand session listener
 * on first use; playNextAsset then walks the pre-rolls one at a time through advancePreroll before
 * setting the content source. Player state changes and metadata reach it through listeners
 * registered in init, while a per-second mid-roll countdown and a heartbeat timer run alongside.
 * currentAd is the single ad slot that pre-rolls and mid-rolls share, and release stops all three
 * timers and detaches the listener.
 */
package com.brivaza.bfsdk.player

import android.content.Context
import android.net.Uri

import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.adapters.BFLog.debug
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.HttpClientProvider
import com.brivaza.bfsdk.clientapi.response.APIError
import telverex.AdsController
import telverex.CountdownTimer
import telverex.TimerListener
import telverex.PlayerInstance
import app.authstore.BroadcastConcurrencyChecker
import app.cache.VmapContainer
import app.liveplayer.PlayerStateMachine
import app.messages.KinesisAnalyticsManager
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.models.enums.ViewerLimit
import com.brivaza.bfsdk.models.general.BFBroadcastEnums.Status
import com.brivaza.bfsdk.models.vmap.VMAP

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * The init block copies the constructor arguments into fields; applicationContext is used only
 * there, for the GUID and analytics.
 */
internal class ContentController(
    private val player: BFPlayer,
    private val playerInstance: PlayerInstance,
    audioOnly: Boolean, urlComponents: Map<String, String>,
    contentUrl: String?,
    vmapContainer: VmapContainer,
    initialVmap: VMAP, duration: Long, adsDisabled: Boolean,
    authLimits: AppAuthLimits?,
    client: BFClient, applicationContext: Context
) {

    /**
     * Set when the pre-roll queue runs dry, or when a refreshed VMAP has no pre-rolls; while
     * false, shouldPlayPreroll may reload the queue.
     */
    private var prerollsDone = false
    /**
     * While non-null, playNextAsset returns without doing anything and updateMidRoll starts no new
     * mid-roll.
     */
    private var currentAd: AdsController? = null
    private val audioOnly: Boolean
    private var vmapContainer: VmapContainer
    private val adsDisabled: Boolean

    //region For Auth Check / Heartbeat
    private var heartbeatSender: BroadcastConcurrencyChecker? = null
    private val authLimits: AppAuthLimits?
    private val client: BFClient
    /**
     * The HTTP client is handed to the live refresh session, and the GUID is passed to the
     * concurrency checker.
     */
    private var httpClient: OkHttpClient
    private var guid: String
    //endregion

    //region For data captured for content playback
    private var urlParams: Map<String, String>
    /**
     * Passed to the player only for on-demand content; live content gets -1 instead.
     */
    private var contentDuration: Long
    /**
     * When non-null, this takes priority over the VMAP's contentUri in playNextAsset.
     */
    private var defaultContentUri: String?
    //endregion
    private var failedVmapAttempts = 0
    private fun getOverlayController(): OverlayController? {
        return player.overlayController
    }

    private fun getPlayerControls(): PlayerControls? {
        return player.playerControls
    }

    /**
     * Created by ensureContentListener on the first non-null VMAP; it is null before that and
     * after release.
     */
    private var contentListener: PlayerStateMachine? = null
    /**
     * Holds the latest state only while there is no listener, so that ensureContentListener can
     * replay it.
     */
    private var playerState = PlayerState.Unset
    private var posterShown = false
    private var retryTimer: CountdownTimer? = null
    private var midRollTimer: CountdownTimer? = null
    /**
     * Seconds left in the current ad break as reported by metadata; updateMidRoll lowers it by one
     * on each tick.
     */
    private var midRollOffset = 0
    val siteName: String?
        get() {
            val vmap = vmapContainer.vmap
            return vmap?.siteName
        }

    fun updateBroadcastStatus(vmap: VMAP) {
        initHeartbeat()
        if (vmap.isContentLive) {
            if (vmap.broadcastStatus === Status.Streaming) {
                contentListener?.onBroadcastStatusChanged(Status.Streaming)
                setPlayerState(PlayerState.Idle)
            } else {
                contentListener?.onBroadcastStatusChanged(Status.Unset)
            }
        } else {
            setPlayerState(PlayerState.Idle)
        }
    }

    /**
     * The timeout is in minutes. If the last pre-roll was 20 minutes ago and prerollTimeout is 15,
     * the expiry passed 5 minutes ago, so the queue is cleared and rebuilt. The result is true
     * only when ads are queued and none is currently playing.
     */
    private fun shouldPlayPreroll(vmap: VMAP): Boolean {
        if (prerollsDone == false) {
            val now = Calendar.getInstance().time
            val lastPreRoll = BFCache.fetchLastPreRollPlayTime(player.requireContext())
            val prerollsExist = vmap.prerolls.size > 0
            val expiry = Date(lastPreRoll.time + vmap.prerollTimeout * 60000L)
            val expired = now.after(expiry)
            debug(TAG, "    lastPreroll   : $lastPreRoll")
            debug(TAG, "    now           : $now")
            debug(TAG, "    expire: $expiry")
            debug(TAG, "    prerollTimeout: " + vmap.prerollTimeout)
            if (expired && prerollsExist) {
                debug(TAG, "    Loading pre-rolls!")
                prerollQueue.clear()
                loadPrerolls(vmap)
            }
        }
        return prerollQueue.size > 0 && currentAd == null
    }

    val broadcastTitle: String?
        get() {
            val vmap = vmapContainer.vmap
            return vmap?.broadcastTitle
        }

    // Hands out the network id at most once per preroll timeout for the site
    private fun claimNetworkId(vmap: VMAP): String? {
        if (adsDisabled) return null
        val now = Calendar.getInstance().time
        val lastId = BFCache.fetchWhenLastNetworkIDWasPlayedForSiteID(player.requireContext(), vmap.siteId)
        // With a prerollTimeout of 10, more than 600000 ms must have passed since the last claim
        // for this siteId. A claim saves the current time, so later calls return null until that
        // window passes again.
        val canClaim = now.time - lastId.time > vmap.prerollTimeout * 60 * 1000
        return if (canClaim) {
            BFCache.saveWhenLastNetworkIDWasPlayedForSiteID(player.requireContext(), vmap.siteId, now)
            vmap.networkId
        } else {
            null
        }
    }

    /**
     * Each preroll entry adds count controllers, and each one gets its own pickAdUrl call. With
     * adsDisabled, the queue is emptied instead, so shouldPlayPreroll finds nothing to play.
     */
    private fun loadPrerolls(vmap: VMAP) {
        if (adsDisabled) {
            prerollQueue.clear()
            return
        }
        for (preroll in vmap.prerolls) {
            debug(TAG, "Loading [" + preroll.count + "] pre-rolls from VAST: " + preroll.pickAdUrl())
            if (preroll.count > 0) {
                var i = 0
                // i is incremented before the check, so a count of 3 adds exactly three
                // controllers.
                do {
                    i++
                    val vast = preroll.pickAdUrl()
                    val ads = AdsController(player, vast)
                    prerollQueue.add(ads)
                } while (i < preroll.count)
            }
        }
    }

    /**
     * Either starts the pre-roll sequence, which calls back here when it finishes, or sets the
     * content source and plays.
     */
    private fun playNextAsset(vmap: VMAP) {
        debug(TAG, "playNextAsset")
        if (currentAd != null) {
            debug(TAG, "Ad is playing. Cant play more content yet!")
            return
        }
        if (shouldPlayPreroll(vmap)) {
            debug(TAG, "Playing pre rolls " + prerollQueue.size)
            advancePreroll(vmap)
        } else {
            debug(TAG, "Not playing pre-roll")
            if (vmap.contentUri.length > 0) {
                failedVmapAttempts = 0
                debug(TAG, "playNextAsset playing content")
                // The constructor's content URL wins over the VMAP's; either way, the same URL
                // parameters are appended.
                val contentUrl = buildContentUrl(defaultContentUri, urlParams)
                    ?: buildContentUrl(vmap.contentUri, urlParams)
                val duration = if (vmap.isContentLive) -1L else contentDuration
                playerInstance.setSource(contentUrl, claimNetworkId(vmap), duration)
                playerInstance.play()
                showAudioOnlyPoster()
            } else {
                debug(TAG, "VMAP contentUri was empty or null")
                // The first four calls with an empty contentUri only raise the counter from 0 to
                // 4. The fifth such call shows the error, disables the controls and resets the
                // listener. The counter goes back to 0 only when content plays.
                if (failedVmapAttempts == 4) {
                    debug(TAG, "Reached MAX failed vmap attempts")
                    val ctrl = player.overlayController
                    ctrl?.display("Error: Content is missing.", -1, false)
                    val playerControls = player.playerControls
                    playerControls?.disableControls()
                    contentListener?.onReset()
                } else {
                    debug(TAG, "Adding failed vmap attempts")
                    failedVmapAttempts = failedVmapAttempts + 1
                }
            }
        }
    }

    /**
     * Each call takes the head of the queue into currentAd and plays it. Once the queue is empty,
     * it ends the ad break and falls through to content.
     */
    private fun advancePreroll(vmap: VMAP) {
        debug(TAG, "Playing Next pre-roll!")
        if (prerollQueue.size > 0) {
            val now = Calendar.getInstance().time
            // With a positive timeout, saving the time here makes later shouldPlayPreroll calls
            // see an unexpired window, so the queue is not rebuilt partway through.
            BFCache.saveLastPreRollPlayTime(player.requireContext(), now)
            currentAd = prerollQueue[0]
            prerollQueue.removeAt(0)
            player.beginLinearAdBreak()
            // Completion and error both move on to the next queued ad, so a failing pre-roll is
            // skipped rather than stopping the sequence.
            currentAd?.addContentListener(object : AdCompletionCallback() {
                override fun onComplete() {
                    advancePreroll(vmap)
                }
            })
            currentAd?.addErrorListener(object : AdErrorCallback() {
                override fun onError() {
                    advancePreroll(vmap)
                }
            })
            currentAd?.playAds()
        } else {
            // prerollsDone is set before the recursive playNextAsset call, so that call skips
            // reloading and goes straight to content.
            currentAd = null
            player.endLinearAdBreak()
            prerollsDone = true
            playNextAsset(vmap)
        }
    }

    /**
     * Returns null for a null base, which lets playNextAsset fall back to the VMAP URI. Otherwise
     * each parameter is appended as an encoded query pair, so a base with no query plus
     * {token=abc} gains ?token=abc.
     */
    private fun buildContentUrl(initialUrl: String?, urlParams: Map<String, String>): String? {
        if (initialUrl == null) return null
        val u = Uri.parse(initialUrl)
        val builder = u.buildUpon()
        for (key in urlParams.keys) {
            builder.appendQueryParameter(key, urlParams[key])
        }
        return builder.build().toString()
    }

    /**
     * Runs once per mid-roll timer tick.
     */
    private fun updateMidRoll() {
        // An ad starts on the first tick where more than 10 seconds remain and no ad is playing.
        // Its completion or error clears currentAd and resumes content with the container's
        // current VMAP.
        if (midRollOffset > 10 && currentAd == null) {
            val vmap = vmapContainer.vmap
            var foundMidRoll = false
            if (vmap != null) {
                val midRoll = vmap.getNextMidroll()
                if (midRoll != null) {
                    currentAd?.reset()
                    currentAd = AdsController(player, midRoll.pickAdUrl())
                    currentAd?.addContentListener(object : AdCompletionCallback() {
                        override fun onComplete() {
                            currentAd = null
                            val current = vmapContainer.vmap ?: return
                            playNextAsset(current)
                        }
                    })
                    currentAd?.addErrorListener(object : AdErrorCallback() {
                        override fun onError() {
                            currentAd = null
                            val current = vmapContainer.vmap ?: return
                            playNextAsset(current)
                        }
                    })
                    currentAd?.playAds()
                    foundMidRoll = true
                }
            }
            if (!foundMidRoll) {
                BFLog.warn(TAG, "No mid-roll present in VMAP")
            }
        }
        // At zero or below, the tick stops the countdown, ends the break and drops any playing ad.
        // Otherwise it counts down by one. An offset of 30 starts the ad on the first tick and
        // ends the break once it has counted down to 0.
        if (midRollOffset <= 0) {
            if (midRollTimer != null) {
                midRollTimer?.stop()
                midRollTimer = null
            }
            player.endLinearAdBreak()
            if (currentAd != null) {
                currentAd?.reset()
                currentAd = null
            }
            debug(TAG, "midRollOffSet <= 0")
        } else {
            midRollOffset--
            debug(TAG, "MidRollOffSett: $midRollOffset")
        }
    }

    /**
     * Before a listener exists, the state is only stored; after that, it is forwarded and the
     * stored value is not updated.
     */
    fun setPlayerState(newState: PlayerState) {
        if (contentListener == null) {
            playerState = newState
        } else {
            contentListener?.onPlayerStateChanged(newState)
        }
    }

    /**
     * After this, contentListener is null again, so a later onVmapRefreshed would create a fresh
     * session listener.
     */
    fun release() {
        if (retryTimer != null) {
            retryTimer?.stop()
            retryTimer = null
        }
        if (midRollTimer != null) {
            midRollTimer?.stop()
            midRollTimer = null
        }
        if (currentAd != null) {
            currentAd?.reset()
        }
        currentAd = null
        contentListener?.onReset()
        contentListener = null
        if (heartbeatTimer != null) {
            heartbeatTimer?.stop()
            heartbeatTimer = null
        }
    }

    private var heartbeatTimer: CountdownTimer? = null
    /**
     * A null VMAP is passed only to an existing listener and creates none.
     */
    fun onVmapRefreshed(vmap: VMAP?, errCode: Int?, error: APIError?) {
        if (vmap == null) {
            contentListener?.onVmapResult(vmap, errCode, error)
            return
        }
        val existingVmap = vmapContainer.vmap
        // The listener must exist before the result is forwarded, so that the first VMAP reaches
        // the new session.
        ensureContentListener(vmap)
        contentListener?.onVmapResult(vmap, errCode, error)
        debug(TAG, "==== VMAP REFRESHED ====")
        if (vmap.prerolls.isEmpty()) {
            debug(TAG, "NO PREROLL!")
            prerollsDone = true
        }
        if (vmap.isContentUnavailable) {
            val ctrl = getOverlayController()
            ctrl?.display("Broadcast has been made unavailable.\nPlease contact the broadcaster for more information.", -1, false)
            val playerControls = getPlayerControls()
            playerControls?.disableControls()
            return
        }
        // The poster is set once per controller; posterShown is never cleared.
        if (!posterShown) {
            getOverlayController()?.setPoster(vmap.poster)
            getOverlayController()?.showPoster()
            posterShown = true
        }
    }

    /**
     * Live content gets RefreshVmapSession, which receives the shared HTTP client; on-demand
     * content gets VmapLoadSession.
     */
    private fun ensureContentListener(vmap: VMAP) {
        if (contentListener == null) {
            contentListener = if (vmap.isContentLive) {
                RefreshVmapSession(
                    this, player, audioOnly,
                    vmapContainer, httpClient
                )
            } else {
                VmapLoadSession(
                    this,
                    player,
                    vmapContainer,
                    audioOnly
                )
            }
            // Replays any state that setPlayerState stored before the listener existed.
            if (playerState !== PlayerState.Unset) {
                setPlayerState(playerState)
            }
        }
    }

    // Reads ad break markers from the stream's timed metadata
    fun onVolarMessage(eventData: String) {
        // Expects a two-element array such as
        // ["onVolarData",{"event":"adBreakStart","offset":0,"duration":60}], which leads to
        // onMetadataOffset(60). A malformed payload or a missing key throws JSONException, and the
        // message is dropped.
        val response: JSONArray
        try {
            response = JSONArray(eventData)
            debug(response.toString())
            val tag = response.getString(0)
            if (tag == "onVolarData") {
                val volarPkg = response.getJSONObject(1)
                val volarEvent = volarPkg.getString("event")
                if (volarEvent == "adBreakEnd") {
                    onMetadataOffset(volarPkg.getInt("offset"))
                } else if (volarEvent == "adBreakStart") {
                    val offset = volarPkg.getInt("offset")
                    val duration = volarPkg.getInt("duration")
                    // A start marker with a nonzero offset is ignored.
                    if (offset == 0) {
                        onMetadataOffset(duration)
                    }
                }
            }
        } catch (e: JSONException) {
            //Ignored
        }
    }

    /**
     * Replaces any running mid-roll countdown with one sized from this offset.
     */
    private fun onMetadataOffset(offSet: Int) {
        debug(TAG, "MetaData Tag with offSet: $midRollOffset")
        debug(TAG, "playing ad: $currentAd")
        midRollOffset = offSet
        if (midRollTimer != null) {
            midRollTimer!!.stop()
            midRollTimer = null
        }
        // Only breaks longer than 10 seconds are marked as linear ad breaks, which matches the
        // threshold in updateMidRoll.
        if (midRollOffset > 10) {
            player.beginLinearAdBreak()
        }
        // An offset of 0 ends the break immediately and starts no timer.
        if (midRollOffset == 0) {
            player.endLinearAdBreak()
            if (currentAd != null) {
                currentAd!!.reset()
                currentAd = null
            }
            return
        }
        // The timer ticks every 1000 ms for a total of 1000 × offset ms; an offset of 60 gives
        // 60000 ms.
        midRollTimer = CountdownTimer(1000, (1000 * offSet).toLong(), object : TimerListener() {
            override fun onTick() {
                updateMidRoll()
            }
        }, true)
    }

    /**
     * Runs after content starts; for audio-only sessions, the poster stays up with an "Audio Only"
     * label.
     */
    private fun showAudioOnlyPoster() {
        if (audioOnly) {
            getOverlayController()?.showPoster()
            getOverlayController()?.display("Audio Only", -1, false)
        }
    }

    //region Heartbeat
    private fun createAnalytics(ctx: Context): Boolean? {
        // Returns null and skips analytics when the container holds no VMAP yet. Otherwise
        // player.broadcast must be set, or the !! throws.
        BFLog.debug(KinesisAnalyticsManager.tag, "creating analytics if needed")
        val vmap = vmapContainer.vmap
            ?: return null
        return playerInstance
            .createAnalytics(ctx, vmap, player.broadcast!!, authLimits)
    }

    /**
     * Runs once: the sender check returns early after the first setup, and nothing starts without
     * authLimits. release stops the timer but leaves the sender, so a later call does not restart
     * the heartbeat.
     */
    private fun initHeartbeat() {
        if (heartbeatSender != null) return
        val limits = authLimits ?: return
        heartbeatSender = BroadcastConcurrencyChecker(client, guid)
        // heartbeatInterval is in seconds. An interval of 30 ticks every 30000 ms, with -1L (no
        // end) passed as the total length.
        heartbeatTimer = CountdownTimer(limits.heartbeatInterval * 1000L, -1L,
            object: TimerListener() {
                override fun onTick() {
                    // The sender is assigned above, before the timer is created. Only a kicked
                    // result acts; failures and other limits are ignored.
                    heartbeatSender!!.checkConcurrency(limits, object : Callback<ViewerLimit, APIError> {
                        override fun onSuccess(result: ViewerLimit) {
                            if (result == ViewerLimit.ViewerIsKicked) onViewerKicked()
                        }

                        override fun onFailure(t: APIError) {}
                    })
                }
            }
        )
    }

    // Another viewer has the seat: playback stops, with the too-many-viewers message.
    private fun onViewerKicked() {
        // Stopping the timer ends further concurrency checks for this session.
        heartbeatTimer?.stop()
        getPlayerControls()?.stop()
        getPlayerControls()?.disableControls()
        getOverlayController()?.display(BFAlertCodes.formatErrorMessage(BFAlertCode.tooManyUsersOnAccount), -1, false)
    }

    companion object {
        private const val TAG = "ContentController"

        // Static forms of the members that the Java helpers (MetadataForwarder, the pre- and
        // mid-roll callbacks, VmapLoadSession, RefreshVmapSession, ...) call.
        @JvmStatic fun getVmapContainer(controller: ContentController) = controller.vmapContainer
        /**
         * resumePlayback, onPrerollEnded and onMidRollTick forward to playNextAsset,
         * advancePreroll and updateMidRoll.
         */
        @JvmStatic fun getPlayer(controller: ContentController) = controller.player
        @JvmStatic fun getCurrentAd(controller: ContentController) = controller.currentAd
        @JvmStatic fun setCurrentAd(controller: ContentController, ad: AdsController?) { controller.currentAd = ad }
        @JvmStatic fun getHeartbeatSender(controller: ContentController) = controller.heartbeatSender
        @JvmStatic fun resumePlayback(controller: ContentController, vmap: VMAP) = controller.playNextAsset(vmap)
        @JvmStatic fun onPrerollEnded(controller: ContentController, vmap: VMAP) = controller.advancePreroll(vmap)
        @JvmStatic fun onMidRollTick(controller: ContentController) = controller.updateMidRoll()
    }

    //endregion
    //region Constructor
    init {
        // The fields are assigned before createAnalytics, which reads vmapContainer, authLimits
        // and playerInstance.
        this.authLimits = authLimits
        this.client = client
        this.audioOnly = audioOnly
        this.urlParams = urlComponents
        this.defaultContentUri = contentUrl
        this.contentDuration = duration
        this.vmapContainer = vmapContainer
        this.adsDisabled = adsDisabled
        this.httpClient = HttpClientProvider.getClient()
        this.guid = BFCache.getGUID(applicationContext)
        createAnalytics(applicationContext)
        // Player state changes go through setPlayerState, and metadata goes through
        // onVolarMessage.
        player.addStateChangeListener(object : StateChangeListener() {
            override fun onStateChange(oldState: PlayerState, state: PlayerState) {
                setPlayerState(state)
            }
        })
        player.addMetadataListener(object : MetadataListener() {
            override fun onMetadata(eventData: String) {
                onVolarMessage(eventData)
            }

        })
        prerollsDone = false
    }

    /**
     * Pre-roll controllers in play order; advancePreroll removes from the front.
     */
    private val prerollQueue: MutableList<AdsController> = ArrayList()
}
