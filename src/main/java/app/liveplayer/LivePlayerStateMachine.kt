/*
 * Drives what a live broadcast shows from two inputs: player state changes and the broadcast
 * status, which comes from a state file fetched over HTTP and is settled by VMAP refreshes once
 * that file fails or goes away. onPlayerStateChanged reacts to each player state according to
 * media type. onBroadcastStatusChanged records the status and shows schedule or end-of-broadcast
 * screens. The two feed each other through completeContentPlayback and the state replay in
 * onVmapResult. Private flags carry progress between these calls, and VMAP refreshes are debounced
 * on the main looper with a 5 second delay, while subclasses supply the fetch itself.
 */
package app.liveplayer

import android.os.Handler
import android.os.Looper
import app.cache.VmapContainer
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.vmap.VMAP
import com.brivaza.bfsdk.player.BFPlayer
import telverex.CountdownTimer
import telverex.DateFormatter
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

/**
 * Abstract because the VMAP fetch is left to subclasses; everything else here reacts to callbacks
 * from the base machine, the player and the state-file request.
 */
abstract class LivePlayerStateMachine(player: BFPlayer,
                                      audioOnly: Boolean,
                                      vmapContainer: VmapContainer,
                                      private val httpClient: OkHttpClient) : PlayerStateMachine(player, vmapContainer, audioOnly) {
    private val tag = "LivePlayerStateMachine"

    init {
        BFLog.debug(tag, "==== LivePlayerStateMachine CREATED ====")
    }

    /**
     * Called directly after repeated state-file failures and, with a delay, from refreshRunnable;
     * the VMAP that results is handled by onVmapResult.
     */
    abstract fun refreshVmap()

    // The base class's accessors, under the names this class uses (JVM names apart from the base's).
    private val currentVmap: VMAP? get() = getVmap()
    private val overlayController @JvmName("overlay") get() = getOverlayController()
    private val playerControls @JvmName("controls") get() = getPlayerControls()
    /**
     * Set by completeContentPlayback and cleared only when a pending play resumes on Streaming.
     * While it is true, isEndOfBroadcast holds and the terminal status branches show their end
     * screens.
     */
    private var contentComplete = false

    /** Starts the content, or resumes it after the network id: the session hands it to the player. */
    private fun playContent() = onPlaybackEnded()

    /** Content plays, so the state-file and VMAP retry counts start again. */
    private fun onContentPlaying() {
        stateFailures = 0
        vmapRefreshAttempts = 0
    }

    /**
     * Set by Stopped so that the next move into Streaming resumes at the live edge instead of
     * waiting for a new start.
     */
    private var playPending: Boolean = false
    /**
     * Set by Archiving, Archived, Deleted and Stopped. It makes a player Error end playback and
     * lets nearly-finished content count as the end.
     */
    private var broadcastEnded: Boolean = false
    internal var inStateRecovery: Boolean = false
    /**
     * Counts refreshes made while the VMAP has no content URI. Example: the first empty result
     * raises it from 0 to 1, and after four empty results it is 4, so the fifth empty result gives
     * up.
     */
    private var vmapRefreshAttempts = 0
    /**
     * Nothing in this class clears this private flag, so once it is set every later onVmapResult
     * goes through the status-settling block.
     */
    private var stateFileDeleted = false
    /**
     * Guards mainHandler so that at most one delayed refresh is pending; onReset clears it as
     * well.
     */
    private var refreshScheduled = false
    /**
     * True while the broadcast streams but the VMAP has no content URI yet; onVmapResult checks
     * each new VMAP against it.
     */
    private var awaitingEmptyContent = false
    private val refreshDelayMs = 5000L

    /**
     * Duplicate calls while a refresh is pending are dropped. For example, Archiving and a
     * state-file loss arriving a second apart still yield one refreshVmap after 5 seconds.
     */
    private fun scheduleVmapRefresh() {
        if (refreshScheduled)
            return

        BFLog.debug(tag, "delayPostRefreshVmap")
        refreshScheduled = true
        mainHandler.postDelayed(refreshRunnable, refreshDelayMs)
    }

    /**
     * The flag is cleared only after refreshVmap returns, so a new refresh can be scheduled once
     * this one has been issued.
     */
    private var refreshRunnable : Runnable =  Runnable {
        BFLog.debug(tag, "requestVmapRefresh")
        refreshVmap()
        refreshScheduled = false
    }

    // Polls the state file every 5 seconds
    private val pollTimer = CountdownTimer(5 * 1000L, -1L, TickTask(this),
        currentVmap?.broadcastStatus != BFBroadcastEnums.Status.Streaming)

    /**
     * The Archived and Deleted statuses are final, so failures are ignored there. Any other known
     * status means the file disappeared during the broadcast, so polling stops and a VMAP refresh
     * lets onVmapResult choose between Deleted and Archived.
     */
    internal fun onStateFileFailed() {
        BFLog.debug(tag, "failedToUpdateStateFile")
        // While the status is still Unset, failures are counted. On the 4th consecutive one
        // (maxStateFailures is 3 and the check is strict), the VMAP is refreshed directly; the
        // count stays over the limit, so onVmapResult settles the status.
        if(broadcastStatus == BFBroadcastEnums.Status.Unset) {
            BFLog.debug(tag, "Current state is still unset")
            if (++stateFailures > maxStateFailures) {
                BFLog.debug(tag, "Too many consecutive state polling failures. Refreshing VMAP.")
                refreshVmap()
            }
        }
        else if(broadcastStatus == BFBroadcastEnums.Status.Archived || broadcastStatus == BFBroadcastEnums.Status.Deleted) {
            //ToDo, recover?
        } else {
            BFLog.debug(tag, "==== State Notification, STATE FILE DELETED ====")
            pollTimer.stop()
            stateFileDeleted = true
            scheduleVmapRefresh()
        }
    }

    /**
     * contentComplete must be set before the current status is replayed, so that the terminal
     * branch of onBroadcastStatusChanged now shows its end screen; for Archiving this also
     * schedules a refresh.
     */
    private fun completeContentPlayback() {
        playerControls?.stop()
        overlayController?.isBuffering(false)
        contentComplete = true

        onBroadcastStatusChanged(broadcastStatus)

        player.setState(PlayerState.Complete)
    }

    /**
     * Fewer than 2 units of player.duration left counts as the end. For example, a duration of
     * 3600 and a current time of 3598.5 leave 1.5, which gives true.
     */
    private fun isPlaybackAtEnd(): Boolean {
        val timeLeft = player.duration - player.currentTime
        val atEnd = timeLeft < 2f
        BFLog.debug(tag, "isAtEnd: " + atEnd + " with time left: " + timeLeft)
        return atEnd
    }

    /**
     * Parsed as (broadcastEnded && isPlaybackAtEnd()) || contentComplete, so the position is read
     * and logged only after the broadcast has ended.
     */
    private fun isEndOfBroadcast() = broadcastEnded && isPlaybackAtEnd() || contentComplete

    /**
     * Only the Blocked branch sets this private flag and nothing clears it, so once it is set
     * every later player state change is ignored.
     */
    private var blocked = false
    override fun onPlayerStateChanged(incomingPlayerState: PlayerState) {
        // Repeated states are ignored, which is why onVmapResult clears playerState before
        // replaying it.
        if (playerState != incomingPlayerState && !blocked) {
            BFLog.debug(tag, "==== PLAYER STATE UPDATE ====")
            BFLog.debug(tag, "From State " + playerState + " -> " + incomingPlayerState)
            BFLog.debug(tag, "==== PLAYER STATE UPDATE ====")
            playerState = incomingPlayerState

            when (broadcastStatus) {
                BFBroadcastEnums.Status.Unset, BFBroadcastEnums.Status.Testing, BFBroadcastEnums.Status.Upcoming -> {
                    // With no start time the method returns, but playerState has already been
                    // updated.
                    val scheduledTime = currentVmap?.broadcastStart ?: return
                    val currentTime = Calendar.getInstance().time
                    overlayController?.showPoster()

                    // The difference is in seconds, with positive values in the future. For
                    // example, 600 gives the scheduled-time text, -120 gives starting soon, and
                    // -360 gives delayed.
                    val difference = (scheduledTime.time - currentTime.time) / 1000.0

                    when {
                        difference <= -300.0 -> {
                            overlayController?.display("Broadcast has been delayed.", -1, false)
                            playerControls?.disableControls()
                        }
                        difference > -300.0 && difference <= 300.0 -> {
                            overlayController?.display("Broadcast will be starting soon.", -1, false)
                            playerControls?.disableControls()
                        }
                        else -> {
                            // Builds text such as " @ hh:mm AM zone" in US locale. When the day
                            // differs, "on " and an MM/dd/yy date are put in front.
                            val timeFormatStr = "' @ 'hh':'mm aa z"
                            val shortDateFormatStr = "MM'/'dd'/'yy"
                            val dateFormatStr = "yyyy'-'MM'-'dd"

                            val justTimeFormat = SimpleDateFormat(timeFormatStr, Locale.US)
                            val schedDate = DateFormatter.format(scheduledTime, dateFormatStr)
                            // The calendar days are compared as yyyy-MM-dd strings to decide
                            // whether the date prefix is needed.
                            val curDate = DateFormatter.format(currentTime, dateFormatStr)

                            var formattedScheduled = justTimeFormat.format(scheduledTime)
                            if (schedDate != curDate)
                                formattedScheduled = "on " + DateFormatter.format(scheduledTime, shortDateFormatStr) + formattedScheduled

                            val startText = "Broadcast is scheduled to begin $formattedScheduled"
                            overlayController?.display(startText, -1, false)
                            playerControls?.disableControls()
                        }
                    }
                }
                else -> {
                    when (incomingPlayerState) {
                        PlayerState.Unset -> {
                        }
                        // Idle outside the end of the broadcast means content has not started, so
                        // it is handed to the player.
                        PlayerState.Idle -> {
                            if (!isEndOfBroadcast()) {
                                overlayController?.hidePoster()
                                playContent()
                            }
                        }
                        PlayerState.Ready -> {
                        }
                        // At the end of the broadcast, content that starts buffering has run out
                        // of stream, so playback is completed instead of waiting.
                        PlayerState.Buffering -> {
                            if (player.mediaType == BFPlayer.MediaType.Content) {
                                overlayController?.isBuffering(true)
                                if (isEndOfBroadcast())
                                    completeContentPlayback()
                            } else if (player.mediaType == BFPlayer.MediaType.NetworkId) {
                                overlayController?.isBuffering(true)
                            }

                        }
                        PlayerState.Playing -> {
                            if (player.mediaType == BFPlayer.MediaType.Content) {
                                playerControls?.enableControls()
                            }
                            overlayController?.hidePoster()
                            overlayController?.display(null, 0, false)
                            overlayController?.isBuffering(false)
                            // Reaching Playing resets the failure and retry counters, so later
                            // problems start counting from zero.
                            onContentPlaying()
                        }

                        PlayerState.Pause -> {

                        }

                        PlayerState.Stalled -> {
                            if (player.mediaType == BFPlayer.MediaType.Content) {
                                overlayController?.isBuffering(true)
                                if(isEndOfBroadcast())
                                    completeContentPlayback()
                            } else if (player.mediaType == BFPlayer.MediaType.NetworkId) {
                                overlayController?.isBuffering(true)
                            }
                        }

                        // The network id has finished, so the content follows; content finishing
                        // ends playback.
                        PlayerState.Complete -> {
                            if (player.mediaType == BFPlayer.MediaType.Content) {
                                completeContentPlayback()
                            } else if (player.mediaType == BFPlayer.MediaType.NetworkId) {
                                playContent()
                                overlayController?.hidePoster()
                                overlayController?.isBuffering(false)
                            }
                        }

                        PlayerState.AdPlaying -> overlayController?.isBuffering(true)

                        // After the broadcast has ended, a player error is treated as the natural
                        // end instead of being shown.
                        PlayerState.Error -> {
                            if (broadcastEnded) {
                                completeContentPlayback()
                            } else {
                                val newErrorMsg = (player.playerInstance?.errorMessage ?: "PlayerView Error.\nPlease try again later.")
                                overlayController?.display(newErrorMsg, -1, false)
                                overlayController?.isBuffering(false)
                            }
                        }

                        PlayerState.Blocked -> {
                            // A Blocked state with a VMAP that is not geoblocked is retried as
                            // ordinary playback; otherwise the machine latches blocked.
                            if (currentVmap != null && !currentVmap!!.isGeoblocked) {
                                playContent()
                            } else {
                                blocked = true
                                // This is true only when blockedReason was shown through an
                                // existing overlay. Otherwise the generic region message is
                                // displayed.
                                val vmapBlocked = if (blockedReason != null) {
                                    overlayController?.display(blockedReason, -1, false)
                                    overlayController != null
                                } else {
                                    false
                                }

                                if (!vmapBlocked) {
                                    overlayController?.display("Sorry, but some regions have been blocked from being able to access this content.", -1, false)
                                }
                                overlayController?.isBuffering(false)
                            }
                        }

                        else -> {
                            //ToDo something with this state?
                        }
                    }
                }
            }
        }
    }

    /**
     * Unset can never replace a known status. Repeating the same status is still processed, and
     * completeContentPlayback relies on that.
     */
    override fun onBroadcastStatusChanged(incomingBroadcastState: BFBroadcastEnums.Status) {
        if (broadcastStatus != BFBroadcastEnums.Status.Unset && incomingBroadcastState == BFBroadcastEnums.Status.Unset) {
            return
        }

        val previousState = broadcastStatus

        BFLog.debug(tag, "==== BROADCAST STATE UPDATE ====")
        BFLog.debug(tag, "From State " + broadcastStatus + " -> " + incomingBroadcastState)
        BFLog.debug(tag, "==== BROADCAST STATE UPDATE ====")

        broadcastStatus = incomingBroadcastState

        when (incomingBroadcastState) {
            // The terminal statuses only set broadcastEnded while content is still playing. Their
            // screens appear once contentComplete is set.
            BFBroadcastEnums.Status.Archiving -> {
                broadcastEnded = true
                if (contentComplete) {
                    playerControls?.disableControls()
                    playerControls?.stop()
                    overlayController?.showPoster()
                    overlayController?.display("Broadcast is being prepared for on demand viewership.\nPlease try again later.", 5, true)
                    overlayController?.isBuffering(false)
                    // Archiving is not final, so the VMAP is refreshed again to learn whether the
                    // archive is ready.
                    scheduleVmapRefresh()
                }
            }
            BFBroadcastEnums.Status.Archived -> {
                broadcastEnded = true
                if (contentComplete) {
                    playerControls?.stop()
                    playerControls?.disableControls()
                    overlayController?.showPoster()
                    overlayController?.display("Broadcast is now available for on demand playback", -1, true)
                    overlayController?.isBuffering(false)
                }
            }
            BFBroadcastEnums.Status.Deleted -> {
                broadcastEnded = true
                if (contentComplete) {
                    playerControls?.stop()
                    playerControls?.disableControls()
                    overlayController?.showPoster()
                    overlayController?.display("Broadcast has been made unavailable.\nPlease contact the broadcaster for more information.", -1, false)
                    overlayController?.isBuffering(false)
                }
            }
            BFBroadcastEnums.Status.Stopped -> {
                playPending = true
                broadcastEnded = true
                if (contentComplete) {
                    playerControls?.stop()
                    playerControls?.disableControls()
                    overlayController?.showPoster()
                    overlayController?.display("Broadcaster is not currently streaming.", -1, true)
                    overlayController?.isBuffering(false)
                }
            }
            BFBroadcastEnums.Status.Streaming -> {
                // True only when the content URI is non-empty and the player has never left Unset,
                // so a running player is not restarted.
                val readyToPlay = currentVmap?.contentUri != null && currentVmap!!.contentUri.isNotEmpty() && playerState == PlayerState.Unset

                // This block runs only when the status moves into Streaming, not when Streaming is
                // repeated from a later poll.
                if (previousState != BFBroadcastEnums.Status.Streaming) {
                    playerControls?.disableControls()
                    overlayController?.showPoster()
                    overlayController?.display("Streaming has begun.\nPlease wait while the broadcast loads.", -1, true)
                    if (playPending) {
                        broadcastEnded = false
                        playPending = false
                        contentComplete = false
                        BFLog.debug(tag, "==== ON PLAY CONTENT ====")
                        playerControls?.enableControls()
                        playerControls?.seekToLive()
                        playerControls?.play()
                        onContentPlaying()
                        overlayController?.hidePoster()
                        overlayController?.hideControls()
                        overlayController?.isBuffering(false)
                        overlayController?.display(null, -1, false)
                    }
                }
                // With the player untouched but no content URI yet, the machine waits for a VMAP
                // refresh; onVmapResult then plays or retries.
                if(readyToPlay) {
                    awaitingEmptyContent = false
                    playContent()
                } else if (playerState == PlayerState.Unset) {
                    awaitingEmptyContent = true
                    scheduleVmapRefresh()
                }
            }
            // The schedule message here uses the same ±300 second bands as in
            // onPlayerStateChanged, and this path also clears buffering.
            BFBroadcastEnums.Status.Testing, BFBroadcastEnums.Status.Unknown, BFBroadcastEnums.Status.Upcoming -> {
                playerControls?.disableControls()

                val scheduledTime = currentVmap?.broadcastStart ?: return
                val currentTime = Calendar.getInstance().time
                overlayController?.showPoster()

                val difference = (scheduledTime.time - currentTime.time) / 1000.0

                when {
                    difference <= -300 -> {
                        overlayController?.display("Broadcast has been delayed.", -1, false)
                        playerControls?.disableControls()
                    }
                    difference > -300 && difference <= 300 -> {
                        overlayController?.display("Broadcast will be starting soon.", -1, false)
                        playerControls?.disableControls()
                    }
                    else -> {
                        val timeFormatStr = "' @ 'hh':'mm aa z"
                        val shortDateFormatStr = "MM'/'dd'/'yy"
                        val dateFormatStr = "yyyy'-'MM'-'dd"

                        val justTimeFormat = SimpleDateFormat(timeFormatStr, Locale.US)
                        val schedDate = DateFormatter.format(scheduledTime, dateFormatStr)
                        val curDate = DateFormatter.format(currentTime, dateFormatStr)

                        var formattedScheduled = justTimeFormat.format(scheduledTime)
                        if (schedDate != curDate)
                            formattedScheduled = "on " + DateFormatter.format(scheduledTime, shortDateFormatStr) + formattedScheduled

                        val startText = "Broadcast is scheduled to begin $formattedScheduled"
                        overlayController?.display(startText, -1, false)
                        playerControls?.disableControls()
                    }
                }

                overlayController?.isBuffering(false)
            }
            else -> {
            }
        }
    }

    /**
     * Stops polling and allows a new refresh to be scheduled.
     */
    override fun onReset() {
        BFLog.debug(tag, "checking vmap onSuccess NOT_FOUND or FORBIDDEN")
        pollTimer.stop()
        refreshScheduled = false
    }

    /**
     * Counts consecutive state-file failures while the status is Unset; onContentPlaying resets
     * it.
     */
    private var stateFailures = 0
    /**
     * Runs refreshRunnable on the main thread, so refreshVmap is always called from there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmOverloads
    protected fun attemptToUpdateStateFile(handler: Handler = Handler(Looper.getMainLooper())) {
        val stateUrl = currentVmap?.stateUrl ?: return
        BFLog.debug(tag, "Attempting to update state file")
        val url = stateUrl.toHttpUrlOrNull() ?: return
        // A random cb query value makes each request URL differ, so a cached response is not
        // reused; the value may be negative.
        val urlWithCB = url.newBuilder().addQueryParameter("cb", Random().nextInt().toString()).build()
        val request = Request.Builder().url(urlWithCB).get().build()
        // The call is asynchronous, and the callback receives the handler and this machine.
        httpClient.newCall(request).enqueue(StateFileCallback(handler, this))
    }

    /** Reads the state file, {"status": "L"}, into a status. */
    internal fun parseBroadcastStatus(body: String) = parseStatusCode(JSONObject(body).optString("status"))

    /**
     * Any missing or unrecognised code maps to Unknown, for example "Q". No code yields Archived
     * or Unset; Archived comes only from onVmapResult.
     */
    private fun parseStatusCode(str: String): BFBroadcastEnums.Status {
        return when (str) {
            "A" -> BFBroadcastEnums.Status.Archiving
            "S" -> BFBroadcastEnums.Status.Upcoming
            "T" -> BFBroadcastEnums.Status.Testing
            "U" -> BFBroadcastEnums.Status.Deleted
            "X" -> BFBroadcastEnums.Status.Stopped
            "L" -> BFBroadcastEnums.Status.Streaming
            else -> BFBroadcastEnums.Status.Unknown
        }
    }

    /**
     * The check against this value is strict, so the fourth consecutive failure triggers the
     * refresh.
     */
    private val maxStateFailures = 3

    /**
     * Two independent checks run in order: the first resolves a wait for content, and the second
     * settles the status after the state file was lost.
     */
    override fun onVmapResult(vmap: VMAP?, statusCode: Int?, apiErr: APIError?) {
        BFLog.debug(tag, "Vmap has refreshed")

        if(vmap != null && awaitingEmptyContent) {
            BFLog.debug(tag, "refreshVmapAfterEmptyContent")
            if(vmap.contentUri.isEmpty()) {
                // Gives up after the fifth empty result; polling stops and a failure message stays
                // on screen.
                if(vmapRefreshAttempts >= 4) {
                    BFLog.debug(tag, "vmapRefreshAttempts >=4")
                    pollTimer.stop()
                    overlayController?.display("Failed to load content.\nPlease try again later.", -1, false)
                }
                else {
                    BFLog.debug(tag, "vmapRefreshAttempts += 1")
                    vmapRefreshAttempts += 1
                    scheduleVmapRefresh()
                }
            }
            else {
                awaitingEmptyContent = false
                BFLog.debug(tag, "Playing next asset")
                playContent()
            }
        }
        // An API error means Deleted, and so does a 404 or 403. Any other result, including a null
        // code, is taken as Archived.
        if(stateFailures > maxStateFailures || stateFileDeleted) {
            BFLog.debug(tag, "State file has met max failures. ")
            if(apiErr != null) {
                //API call error
                BFLog.debug(tag, "Vmap Refresh Err: $apiErr")
                onBroadcastStatusChanged(BFBroadcastEnums.Status.Deleted)
                // Replays the current player state so the screen matches the new broadcast status.
                // playerState is cleared first, so the guard in onPlayerStateChanged lets it through.
                val state = playerState
                playerState = PlayerState.Unset
                onPlayerStateChanged(state)
            } else {
                //API call success
                BFLog.debug(tag, "Checking status code of vmap refresh")
                if(statusCode == 404 || statusCode == 403){
                    BFLog.debug(tag, "==== State Notification, BROADCAST DELETED ====")
                    onBroadcastStatusChanged(BFBroadcastEnums.Status.Deleted)
                }else {
                    BFLog.debug(tag, "==== State Notification, BROADCAST ARCHIVED ====")
                    onBroadcastStatusChanged(BFBroadcastEnums.Status.Archived)
                }
                // Clearing playerState first lets the replay pass the duplicate check, so the
                // screen is redrawn for the new status.
                val state = playerState
                playerState = PlayerState.Unset
                onPlayerStateChanged(state)
            }
        }
    }

    companion object {
        /**
         * Exposes the private tag to Java callers as a static method.
         */
        @JvmStatic fun getTag(machine: LivePlayerStateMachine) = machine.tag
    }
}
