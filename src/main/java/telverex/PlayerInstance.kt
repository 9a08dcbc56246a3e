/*
 * Wraps a SimpleExoPlayer with an OkHttp data source, a track selector and a media session, and
 * turns ExoPlayer callbacks into the SDK's PlayerState values and listener events. setSource can
 * queue a network-id item ahead of the content item. onMediaItemTransition then reads each item's
 * tag to set mediaType, switch seeking on or off, apply a pending seek and optionally disable
 * video rendering. While playing, a handler reposts a progress runnable every 500 ms, and
 * updateTimeline uses it to feed time listeners, flush analytics and start the heartbeat timer
 * once per instance. Analytics events are sent only after createAnalytics succeeds, and release
 * tears down the player, session and timer.
 */
package telverex

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import android.util.SparseArray
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.models.enums.VMAPContentType
import com.brivaza.bfsdk.models.vmap.VMAP
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.MetadataListener
import com.brivaza.bfsdk.player.PlayStateChangeListener
import com.brivaza.bfsdk.player.PlayerFlagHolder
import com.brivaza.bfsdk.player.StateChangeListener
import com.brivaza.bfsdk.player.TimeChangeListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.PlaybackStatsListener
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import okhttp3.OkHttpClient
import kinesis.vmap.KinesisVmapInfo
import app.messages.KinesisAnalyticsManager
import java.nio.charset.Charset

/**
 * Registers itself in init as both a Player.Listener and an AnalyticsListener, so the override
 * methods below receive ExoPlayer's callbacks. The context builds the player, track selector and
 * media session, and okClient carries every HTTP request made by the data source.
 */
public class PlayerInstance(context: Context, okClient: OkHttpClient) :
    Player.Listener, AnalyticsListener {

    /**
     * Each add method inserts at index 0, so the most recently added listener in every list is
     * notified first.
     */
    private val playStateListeners = mutableListOf<PlayStateChangeListener>()
    private val timeListeners = mutableListOf<TimeChangeListener>()
    private val stateListeners = mutableListOf<StateChangeListener>()
    private val metadataListeners = mutableListOf<MetadataListener>()
    private val analyticsListeners = mutableListOf<com.brivaza.bfsdk.player.AnalyticsListener>()
    /**
     * Built with history kept and no callback; it is handed to the analytics manager in
     * createAnalytics and attached to the player only when a content item first becomes current.
     */
    private val statsListener = PlaybackStatsListener(true, null)

    /**
     * Changed only in onMediaItemTransition from the item's tag, so it stays Nothing until a
     * tagged item becomes current.
     */
    public var mediaType = BFPlayer.MediaType.Nothing
        private set

    private val mediaSession: MediaSessionCompat
    private val mediaSessionConnector: MediaSessionConnector
    private val dataSourceFactory: DataSource.Factory
    private val trackSelector: DefaultTrackSelector

    public val exoPlayer: SimpleExoPlayer
    private val progressRunnable: Runnable
    private val handler: Handler
    public val playerId: Int
    public val state: PlayerState?
        get() = currentState
    /**
     * Set to Idle in init and changed afterwards only through setState.
     */
    private var currentState: PlayerState? = null

    /**
     * Gates rewind, fastForward and seekTo; cleared while the network-id item plays and set again
     * for content.
     */
    private var seekEnabled: Boolean = false
    /**
     * Supplies the rewind and fast-forward increments in ms; replaced by resetControlDispatcher
     * and setSeekOffsets.
     */
    private var controlDispatcher: ControlDispatcher

    private var analytics: KinesisAnalyticsManager? = null
    private var autoTrackSelect: Boolean = false
    /**
     * Together with autoTrackSelect this limits applyTrackSelection to one successful run per
     * instance.
     */
    private var trackOverridden: Boolean = false

    /**
     * Captured only on entry into AdPlaying, so repeated beginLinearAdBreak calls keep the first
     * saved state and volume.
     */
    private var stateBeforeAdBreak: PlayerState? = null
    private var volumeBeforeAdBreak = 0.0f
    /**
     * Makes a positive pending seek apply only once, even if the content item becomes current
     * again.
     */
    private var seekApplied = false

    private var heartbeatTimer: CountdownTimer? = null
    /**
     * Keeps updateTimeline from building more than one heartbeat timer per instance.
     */
    private var analyticsTimerStarted = false

    private var statsListenerAttached = false
    public var errorMessage: String? = null
        private set
    /**
     * C.TIME_UNSET means no seek and -1 means jump to the default position; any other value is a
     * position in ms applied when content becomes current.
     */
    private var pendingSeekPosition = C.TIME_UNSET

    public val currentPositionSeconds: Float
        get() = (exoPlayer.currentPosition / 1000.0).toFloat()

    public val contentPosition: Long
        get() = exoPlayer.contentPosition

    public val contentDuration: Long
        get() = exoPlayer.contentDuration

    public val durationSeconds: Float
        get() = (exoPlayer.duration / 1000.0).toFloat()

    public val volume: Float
        get() = exoPlayer.volume

    public val isPlaying: Boolean
        get() = exoPlayer.isPlaying

    public fun play(){
        BFLog.debug(tag, "Playing")
        // Playback begins as soon as the player is ready rather than immediately.
        exoPlayer.playWhenReady = true
    }

    public fun pause(){
        BFLog.debug(tag, "Pausing")
        exoPlayer.playWhenReady = false
    }

    public fun stop(){
        BFLog.debug(tag, "Stopping")
        // Pauses only; the media items and the prepared state are left in place.
        exoPlayer.pause()
    }

    public fun setPendingSeek(position: Long) {
        // Stored rather than applied; onMediaItemTransition consumes it when the content item
        // becomes current.
        pendingSeekPosition = position
    }

    public fun disableSeeking() {
        seekEnabled = false
    }

    public fun enableSeeking() {
        seekEnabled = true
    }

    public fun seekToStart() {
        // Unlike rewind, fastForward and seekTo, this ignores seekEnabled.
        exoPlayer.seekToDefaultPosition()
    }

    public fun rewind() {
        if (seekEnabled) {
            // Moves back by the dispatcher's rewind increment (30 s by default), then pushes a
            // time update straight away.
            controlDispatcher.dispatchRewind(exoPlayer)
            updatePosition()
        }
    }

    public fun fastForward() {
        if (seekEnabled) {
            controlDispatcher.dispatchFastForward(exoPlayer)
            updatePosition()
        }
    }

    public fun resetControlDispatcher() {
        // Restores the 30 s back and forward increments set in init.
        controlDispatcher = DefaultControlDispatcher(
            30000,
            30000
        )
    }

    public fun setSource(url: String?, networkId: String?, seekPosition: Long) {
        // Null or empty urls are ignored. If an item is already loaded, the player is only
        // prepared again, and the new url, networkId and seekPosition are dropped.
        if (!url.isNullOrEmpty()) {
            if (exoPlayer.currentMediaItem != null) {
                BFLog.debug(tag, "setSource: media item already present")
                exoPlayer.prepare()
                return
            }

            BFLog.debug(tag, "Setting source: $url")
            val uri = Uri.parse(url)
            // The !! throws when the parsed URL has no path. The extension is only logged; for
            // example, "/live/index.m3u8" gives ".m3u8".
            val dotIndex = uri.path!!.lastIndexOf(".")
            val extension = if (dotIndex >= 0) uri.path!!.substring(dotIndex) else ""
            BFLog.debug(tag, "EXTENSION: $extension")
            exoPlayer.clearMediaItems()

            val items = mutableListOf<MediaItem>()
            // For live streams, playback stays 30 to 60 s behind the live edge with 35 s as the
            // target, and speed is pinned at 1.0 so it is never adjusted to reach the target.
            // onMediaItemTransition recognises content by its tag.
            val item = MediaItem.fromUri(Uri.parse(url))
                .buildUpon()
                .setTag(KEY_SOURCE_CONTENT_TAG)
                .setLiveMinOffsetMs(SOURCE_MIN_OFFSET_MS)
                .setLiveTargetOffsetMs(SOURCE_TARGET_OFFSET_MS)
                .setLiveMaxOffsetMs(SOURCE_MAX_OFFSET_MS)
                .setLiveMaxPlaybackSpeed(1.0F)
                .setLiveMinPlaybackSpeed(1.0F)
                .build()

            if (networkId != null) {
                // The network-id item is added first, so it plays before content with seeking
                // disabled.
                val adItem = MediaItem.fromUri(Uri.parse(networkId))
                    .buildUpon()
                    .setTag(KEY_NETWORK_ID_TAG)
                    .build()
                items.add(adItem)
            }
            items.add(item)

            // Deferred because the content item is not yet current; with a network-id item in
            // front, it becomes current only after that item ends.
            setPendingSeek(seekPosition)
            exoPlayer.setMediaItems(items)
            // playWhenReady is set before prepare, so the first item starts as soon as it has
            // buffered.
            exoPlayer.playWhenReady = true
            exoPlayer.prepare()
        }
    }

    private fun updatePosition() {
        // Sends a time update now and schedules the next one in 500 ms. The runnable calls this
        // again, so it repeats until onIsPlayingChanged or release removes it. Calls from rewind,
        // fastForward and seekTo start the same loop.
        updateTimeline(null)
        handler.postDelayed(progressRunnable, 500)
    }

    public fun setSeekOffsets(back: Long?, forward: Long?) {
        // A null offset throws NullPointerException here.
        controlDispatcher = DefaultControlDispatcher(
            back!!,
            forward!!
        )
    }

    public fun seekTo(position: Long) {
        if (seekEnabled) {
            // Seeks within the current window only; the position is in ms.
            controlDispatcher.dispatchSeekTo(exoPlayer, exoPlayer.currentWindowIndex, position)
            updatePosition()
        }
    }

    public fun setVolume(level: Float) {
        exoPlayer.volume = level
    }

    public fun addPlayStateListener(listener: PlayStateChangeListener) {
        playStateListeners.add(0, listener)
    }

    public fun addTimeListener(listener: TimeChangeListener) {
        timeListeners.add(0, listener)
    }

    public fun addStateListener(listener: StateChangeListener){
        stateListeners.add(0, listener)
    }

    public fun addMetadataListener(listener: MetadataListener) {
        metadataListeners.add(0, listener)
    }

    public fun addAnalyticsListener(listener: com.brivaza.bfsdk.player.AnalyticsListener) {
        analyticsListeners.add(0, listener)
    }

    public fun beginLinearAdBreak(){
        BFLog.debug(tag, "beginLinearAdBreak... current state: ${state.toString()}")
        // The volume is muted rather than playback paused, and it is set to zero on every call,
        // even during an ad break.
        if (state != PlayerState.AdPlaying) {
            stateBeforeAdBreak = state
            volumeBeforeAdBreak = exoPlayer.volume

            setState(PlayerState.AdPlaying)
        }

        exoPlayer.volume = 0.0f
    }

    public fun endLinearAdBreak() {
        BFLog.debug(tag, "endLinearAdBreak... current state: ${state.toString()}")
        exoPlayer.volume = volumeBeforeAdBreak
        if (state == PlayerState.AdPlaying){
            // Falls back to Unset if no state had been captured before the break.
            setState(stateBeforeAdBreak ?: PlayerState.Unset)
        }
    }

    public fun setAutoTrackSelect(autoSelect: Boolean) {
        this.autoTrackSelect = autoSelect
    }

    public fun setState(newState: PlayerState) {
        BFLog.debug(tag, "PlayerState Changed $state -> $newState")
        // Repeating the current state is a no-op, so listeners see only real transitions.
        if (newState == state) {
            return
        }
        // A null previous state is reported to listeners as Unset.
        val oldState = state ?: PlayerState.Unset
        currentState = newState

        stateListeners.forEach { it.onStateChange(oldState, state ?: PlayerState.Unset) }
        // When content completes, a final heartbeat is sent and queued analytics are flushed.
        if (state == PlayerState.Complete) {
            if (mediaType == BFPlayer.MediaType.Content) {
                analytics?.sendHeartBeat()
                analytics?.flush()
            }
        }
    }

    private fun updateTimeline(timeline: Timeline?) {
        val window = Timeline.Window()
        val currentTimeline = timeline ?: exoPlayer.currentTimeline
        // Does nothing for an empty timeline, such as before any item is set.
        if (currentTimeline.isEmpty) return

        currentTimeline.getWindow(exoPlayer.currentWindowIndex, window)

        val position = (exoPlayer.currentPosition / 1000.0).toFloat()
        // For live windows, the "duration" passed on is the window's default position, not a
        // content length. For example, a non-live item at 90500 ms of 600000 ms gives
        // onTimeChange(90.5, 600.0).
        val duration = if (exoPlayer.isCurrentWindowLive) {
            (window.defaultPositionMs / 1000.0).toFloat()
        } else {
            (exoPlayer.contentDuration / 1000.0).toFloat()
        }
        timeListeners.forEach { it.onTimeChange(position, duration) }
        if (this.mediaType == BFPlayer.MediaType.Content) {
            // Truncated to whole seconds, so 90.5 is passed as 90.
            analytics?.flushIfDue(position.toLong())
        }

        if (mediaType == BFPlayer.MediaType.Content && !analyticsTimerStarted && analytics != null) {
            analyticsTimerStarted = true
            heartbeatTimer?.stop()
            heartbeatTimer = null
            // The period in ms comes from the manager's heartBeatSeconds; for example, 30 gives
            // 30000. 60 s is used only if analytics is null here.
            heartbeatTimer = CountdownTimer(
                (analytics?.heartBeatSeconds ?: 60) * 1000L,
                -1L,
                TimerTickAdapter(this),
                false
            )
        }
    }

    public fun release() {
        // The runnable is removed first so no further update runs against the released player. The
        // connector is detached before the session is deactivated and released.
        handler.removeCallbacks(progressRunnable)
        exoPlayer.release()
        mediaSessionConnector.setPlayer(null)
        mediaSession.isActive = false
        mediaSession.release()
        heartbeatTimer?.stop()
        heartbeatTimer = null
        analytics = null
    }

    // - MARK: Listener overrides

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Starts the progress loop at once when playback starts and stops it when playback stops.
        // Every change is also passed to analytics via sendFirstPlay.
        if (isPlaying) {
            handler.postDelayed(progressRunnable, 0)
        } else {
            handler.removeCallbacks(progressRunnable)
        }
        playStateListeners.forEach { it.onPlayStateChange(isPlaying) }
        analytics?.sendFirstPlay(isPlaying)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Untagged items are ignored, leaving mediaType, seeking and errorMessage unchanged.
        if (mediaItem?.playbackProperties?.tag == null) {
            return
        }

        errorMessage = null

        val tag = mediaItem.playbackProperties!!.tag!!.toString()
        // Tags other than the two known keys do nothing after errorMessage is cleared.
        when (tag) {
            KEY_NETWORK_ID_TAG -> {
                disableSeeking()
                mediaType = BFPlayer.MediaType.NetworkId
                BFLog.debug(PlayerInstance.Companion.tag, "KEY_NETWORK_ID_TAG DETECTED")
            }
            KEY_SOURCE_CONTENT_TAG -> {
                enableSeeking()
                mediaType = BFPlayer.MediaType.Content

                // A real position is applied once through the dispatcher. -1 is not guarded by
                // seekApplied, so it jumps to the default position on every content transition.
                // TIME_UNSET leaves the position alone.
                if (pendingSeekPosition != C.TIME_UNSET && !seekApplied && pendingSeekPosition != -1L) {
                    controlDispatcher.dispatchSeekTo(exoPlayer, exoPlayer.currentWindowIndex, pendingSeekPosition)
                    seekApplied = true
                } else if (pendingSeekPosition == -1L) {
                    exoPlayer.seekToDefaultPosition()
                }
                // May return early if tracks are not yet mapped; a later content transition can
                // retry.
                applyTrackSelection()
                // Guarded so the stats listener is attached to the player only once.
                if (!statsListenerAttached) {
                    exoPlayer.addAnalyticsListener(statsListener)
                    statsListenerAttached = true
                }
                BFLog.debug(PlayerInstance.Companion.tag, "KEY_SOURCE_CONTENT_TAG DETECTED")
            }
        }
    }

    override fun onMetadata(metadata: Metadata) {
        for (i in 0 until metadata.length()) {
            val entry = metadata.get(i)
            // Only ID3 text information frames are forwarded, and each listener receives the
            // frame's value. All other entry types are skipped.
            if (entry is TextInformationFrame) {
                for (l in 0 until metadataListeners.size) {
                    metadataListeners[l].onMetadata(entry.value)
                }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        val playWhenReady = exoPlayer.playWhenReady
        BFLog.debug(tag, "onPlaybackStateChanged $playbackState")
        // READY maps to Playing even when playWhenReady is false, so a paused player that is ready
        // still reports Playing.
        when (playbackState) {
            Player.STATE_IDLE -> {
                // ExoPlayer goes idle after an error, and this check keeps the Error or Blocked
                // set in onPlayerError from being overwritten.
                if (state != PlayerState.Error && state != PlayerState.Blocked) {
                    BFLog.debug(tag, "ExoPlayer state changed: IDLE")
                    setState(PlayerState.Idle)
                }
            }
            Player.STATE_BUFFERING -> {
                BFLog.debug(tag, "ExoPlayer state changed: BUFFERING")
                setState(PlayerState.Buffering)
            }
            Player.STATE_READY -> {
                BFLog.debug(tag, "ExoPlayer state changed: READY (playWhenReady: $playWhenReady)")
                setState(PlayerState.Playing)
            }
            Player.STATE_ENDED -> {
                BFLog.debug(tag, "ExoPlayer state changed: ENDED")
                setState(PlayerState.Complete)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        BFLog.warn(tag, "EXOPLAYER ERROR DETECTED")
        BFLog.warn(tag, error.cause.toString())
        // Cleared first, so an error that is not a 403 leaves no message behind.
        errorMessage = null

        // Only a 403's body is inspected; any other status, like every other cause, becomes
        // Error.
        if (error.cause is HttpDataSource.InvalidResponseCodeException) {
            val responseCode = (error.cause as HttpDataSource.InvalidResponseCodeException).responseCode
            // The response body is decoded as UTF-8 before it is matched against the known texts.
            val responseBody =
                String((error.cause as HttpDataSource.InvalidResponseCodeException).responseBody, Charset.forName("UTF-8"))

            BFLog.warn(tag, responseBody)

            if (responseCode == 403) {
                // The checks run in order: a body mentioning login or PPV wins over "Signature
                // invalid". Any other 403 is treated as a regional block and reported as Blocked
                // rather than Error.
                if (responseBody.contains("logged") || responseBody.contains("PPV") || responseBody == "You must be logged in to view PPV content.") {
                    errorMessage = "You must be logged in to view PPV content."
                    setState(PlayerState.Error)
                } else if (responseBody.contains("Signature invalid")) {
                    errorMessage = "Player error: Signature invalid"
                    setState(PlayerState.Error)
                } else {
                    errorMessage =
                        "Sorry, but some regions have been blocked from being able to access this content."
                    setState(PlayerState.Blocked)
                }
            } else {
                setState(PlayerState.Error)
            }
        } else {
            setState(PlayerState.Error)
        }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // Timeline changes, such as a live window moving, push a time update even while the player
        // is paused.
        updateTimeline(timeline)
    }

    public fun getSubtitleTracks(): List<PlayerFlagHolder> {
        // Returns an empty list before tracks are mapped. For example, a text renderer with two
        // VTT groups and one other group yields two entries.
        val trackList = arrayListOf<PlayerFlagHolder>()
        val info = trackSelector.currentMappedTrackInfo
        val max = info?.rendererCount ?: 0

        if (max > 0) {
            for (i in 0 until max) {
                if (info!!.getRendererType(i) != C.TRACK_TYPE_TEXT) {
                    continue
                }

                val groups = info.getTrackGroups(i)
                val arrayLen = groups.length

                if (arrayLen > 0) {
                    for (j in 0 until arrayLen) {
                        val item = groups[j]
                        // Only each group's first format is checked, so a group counts as VTT when
                        // its first format has the VTT MIME type.
                        val format = item.getFormat(0)
                        val mime = format.sampleMimeType

                        if (mime != null && mime == MimeTypes.TEXT_VTT) {
                            val override = TrackOverrideHelper(exoPlayer, trackSelector, i, j,
                                groups[j].getFormat(0)
                            )
                            trackList.add(PlayerFlagHolder(override))
                        }
                    }
                }
            }
        }

        return trackList
    }

    // Disables the video renderer and clears overrides once, after playback is ready
    private fun applyTrackSelection() {
        if (!autoTrackSelect || trackOverridden ) {
            return
        }

        val info = trackSelector.currentMappedTrackInfo
        // Returns without setting trackOverridden, so a later call can still apply the override
        // once playWhenReady is true and tracks are mapped.
        if (!exoPlayer.playWhenReady || info == null) {
            return
        }

        val params = trackSelector.parameters.buildUpon()
        val max = info.rendererCount

        if (max > 0) {
            for (i in 0 until max) {
                val type = info.getRendererType(i)
                val didOverride = type == C.TRACK_TYPE_VIDEO

                // Every renderer loses its selection overrides; video renderers are disabled and
                // all others are explicitly enabled. For example, video, audio and text renderers
                // leave only the first disabled.
                params.clearSelectionOverrides(i).setRendererDisabled(i, didOverride)
            }
        }

        trackSelector.setParameters(params)
        trackOverridden = true
    }

    public fun createAnalytics(context: Context, vmap: VMAP, broadcast: BFBroadcast, authLimits: AppAuthLimits?): Boolean {
        // Returns false if analytics already exists or any required field is missing. Required
        // fields are uuid, sid, a content type that fromString recognises, kinesisInfo and the
        // broadcast domain. Returns true after creating the manager and sending the load action.
        if (analytics != null) {
            return false
        }

        BFLog.debug(KinesisAnalyticsManager.tag, "createAnalyticsIfNeeded")

        val uuid = vmap.uuid ?: return false
        val sid = vmap.sid ?: return false
        // A missing content type and an unrecognised one both end in false.
        val type = VMAPContentType.fromString(vmap.contentType ?: return false) ?: return false
        val customerId = vmap.customerId.toLong()
        val broadcastId = vmap.broadcastId
        val siteId = vmap.siteId.toLong()
        val kinesisConfig = vmap.kinesisInfo ?: return false
        val analyticsDomain = broadcast.domain ?: return false
        val vmapInfo = KinesisVmapInfo(
            analyticsDomain,
            customerId,
            broadcastId,
            siteId,
            kinesisConfig
        )

        // Given the application context rather than the caller's; a null authLimits passes a null
        // order number.
        analytics = KinesisAnalyticsManager(
            context.applicationContext,
            vmapInfo,
            uuid,
            sid,
            type,
            statsListener,
            authLimits?.orderNumber
        )

        analytics!!.sendLoadAction()
        return true
    }

    public companion object {
        private const val tag = "PlayerInstance"

        private const val KEY_NETWORK_ID_TAG = "network_id"
        private const val KEY_SOURCE_CONTENT_TAG = "source_content"

        private const val SOURCE_MIN_OFFSET_MS = 30000L
        private const val SOURCE_TARGET_OFFSET_MS = 35000L
        private const val SOURCE_MAX_OFFSET_MS = 60000L

        /**
         * Each constructed instance is stored here under its playerId.
         */
        public val instances = SparseArray<PlayerInstance>()

        /**
         * Starts at 1 and is only incremented, so each instance made in this process gets a
         * distinct id.
         */
        private var nextId = 1

        @JvmStatic
        public fun getPlayer(instance: PlayerInstance): SimpleExoPlayer {
            return instance.exoPlayer
        }

        @JvmStatic
        public fun getAnalytics(instance: PlayerInstance): KinesisAnalyticsManager? {
            return instance.analytics
        }
    }

    init {
        BFLog.debug(tag, "Instantiate")
        dataSourceFactory = OkHttpDataSource.Factory(okClient)
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
        trackSelector = DefaultTrackSelector(context)
        // Media sources load through the OkHttp factory, and track choices go through
        // trackSelector so that getSubtitleTracks and applyTrackSelection can inspect and change
        // them.
        exoPlayer = SimpleExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
            .build()

        exoPlayer.addAnalyticsListener(this)
        exoPlayer.addListener(this)

        progressRunnable = Runnable { updatePosition() }
        // The no-argument Handler binds to the constructing thread's Looper, so the instance must
        // be built on a thread that has one.
        handler = Handler()

        // The id is assigned and registered before the remaining setup, so the instance is already
        // in instances while its media session is being created.
        playerId = nextId++
        Companion.instances.put(playerId, this)

        currentState = PlayerState.Idle
        seekEnabled = true
        controlDispatcher = DefaultControlDispatcher(
            30000,
            30000
        )

        // Repeat is off, so the last item ends in STATE_ENDED and reaches Complete instead of
        // looping.
        controlDispatcher.dispatchSetRepeatMode(exoPlayer, Player.REPEAT_MODE_OFF)
        mediaSession = MediaSessionCompat(context,"bfplayer_media_session")
        mediaSessionConnector = MediaSessionConnector(mediaSession)

        // Commands from the media session drive the player through the connector.
        mediaSessionConnector.setPlayer(exoPlayer)
        // Stop, play, pause, play/pause, seek, fast forward, rewind, repeat, shuffle and speed
        mediaSessionConnector.setEnabledPlaybackActions(6554447L)

        mediaSession.setCallback(MediaSessionCallback(this))
        // The session becomes active only after the connector, playback actions and callback are
        // in place.
        mediaSession.isActive = true
    }
}
