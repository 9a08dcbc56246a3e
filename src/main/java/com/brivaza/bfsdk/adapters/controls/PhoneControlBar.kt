/*
 * Puts an Android playback control bar on screen and connects it to a BFPlayer in both directions:
 * button, hold and seek-bar handlers send commands through the player's playerControls, and
 * listeners registered in setPlayer push play state, time and title changes back into the views.
 * Time updates recompute remainingSeconds, which then decides whether skip-forward runs, whether
 * the live label seeks, and the live label's color. Most handlers end with showWithTimeout, which
 * makes the bar visible and reschedules hideRunnable. hide cancels that runnable. The interactive
 * flag gates skip-back, skip-forward and seek-bar commits.
 */
package com.brivaza.bfsdk.adapters.controls

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.brivaza.bfsdk.R
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.FullscreenListener
import com.brivaza.bfsdk.player.PlayStateChangeListener
import com.brivaza.bfsdk.player.StateChangeListener
import com.brivaza.bfsdk.player.TimeChangeListener

import controls.ControlBar

import java.util.Locale

import kotlin.math.max

/**
 * initViews must run in every constructor because all view fields start null and are only filled
 * there.
 */
class PhoneControlBar : ControlBar {
    private var broadcastName: TextView? = null
    private var siteName: TextView? = null
    private var optionsButton: ImageButton? = null
    private var skipBackButton: HoldableButton? = null
    private var playPauseButton: ImageButton? = null
    private var skipForwardButton: HoldableButton? = null
    private var currentTimeView: TextView? = null
    private var remainingTimeView: TextView? = null
    private var liveLabel: TextView? = null
    private var seekBar: SeekBar? = null
    private var fullscreenButton: ImageButton? = null

    private var player: BFPlayer? = null
    private var hideRunnable: Runnable? = null
    private var interactive = false
    /**
     * Seconds left to play, set only by updateProgress and never negative; it stays 0 until the
     * first time callback, so before then skip-forward and the live label do nothing.
     */
    private var remainingSeconds = 0f
    /**
     * Filled by setFullscreenListener with no duplicate check, so a listener added twice is called
     * twice per click.
     */
    private val fullscreenListeners: MutableList<FullscreenListener> = ArrayList()

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    /**
     * Adds three new listeners on every call and removes none, so calling it again with the same
     * player registers duplicate callbacks.
     */
    override fun setPlayer(player: BFPlayer) {
        this.player = player
        player.addPlayStateChangeListener(object : PlayStateChangeListener() {
            override fun onPlayStateChange(isPlaying: Boolean) {
                onPlayStateChanged(isPlaying)
            }
        })
        player.addTimeChangeListener(object : TimeChangeListener() {
            override fun onTimeChange(currentTime: Float, totalTime: Float) {
                onTimeChanged(currentTime, totalTime)
            }
        })
        player.addStateChangeListener(object : StateChangeListener() {
            override fun onStateChange(oldState: PlayerState, newState: PlayerState) {
                // Any state transition refreshes the title and site name from the player; the !!
                // relies on initViews having found both views in the inflated layout.
                broadcastName!!.text = player.broadcastTitle
                siteName!!.text = player.siteName
            }
        })
    }

    /**
     * Chooses pause or play from player.isPlaying; the icon is not changed here but later, when
     * the play-state listener fires onPlayStateChanged.
     */
    private fun onPlayPauseClick(view: View) {
        player?.let { player ->
            if (player.isPlaying) {
                player.playerControls?.pause()
            } else {
                player.playerControls?.play()
            }
        }
        showWithTimeout()
    }

    /**
     * When the track list is empty the early return also skips showWithTimeout, so the hide timer
     * is not reset in that case.
     */
    private fun onCaptionsClick(view: View) {
        if (player != null) {
            player!!.let { player ->
                player.textTracks?.let { tts ->
                    if (tts.size == 0) return

                    // Only the first text track is toggled
                    if (tts[0].isEnabled) {
                        optionsButton?.setImageDrawable(resources.getDrawable(R.drawable.closed_caption_gray))

                        tts[0].isEnabled = false
                    } else {
                        optionsButton?.setImageDrawable(resources.getDrawable(R.drawable.closed_caption))

                        tts[0].isEnabled = true
                    }
                }
            }
        }
        showWithTimeout()
    }

    /**
     * Listeners are notified first, then the icon is picked with the reverse of the initViews
     * mapping: landscape now shows the enter icon and portrait shows the exit icon.
     */
    private fun onFullscreenClick(view: View) {
        if (fullscreenListeners.size > 0) {
            for (i in 0..fullscreenListeners.size - 1) {
                fullscreenListeners[i].onFullscreen()
            }
        }

        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val drawableResource =
            if (isLandscape) R.drawable.fullscreen else R.drawable.fullscreen_exit
        fullscreenButton?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                drawableResource,
                null
            )
        )
    }

    private fun onSkipBackClick(view: View) {
        if (!interactive) {
            return
        }
        // Requires setPlayer to have run. If currentTime is 12, then 12 - 30 < 0, so it seeks to 0
        // instead of calling rewind.
        if (player!!.currentTime - 30 < 0) {
            player?.playerControls?.seekTo(0)
        } else {
            player?.playerControls?.rewind()
        }
        showWithTimeout()
    }

    private fun onSkipForwardClick(view: View) {
        // Ignored within one second of the end, for example when remainingSeconds is 0.4 at the
        // live edge.
        if (!interactive || remainingSeconds < 1f) {
            return
        }
        val contentPosition = player!!.contentPosition
        val contentDuration = player!!.contentDuration
        // Example: position 100000 and duration 120000 gives 130000 > 120000, so it seeks straight
        // to the duration; at position 50000 it calls fastForward.
        if (contentPosition + 30000 > contentDuration) {
            player?.playerControls?.seekTo(contentDuration)
        } else {
            player?.playerControls?.fastForward()
        }
        showWithTimeout()
    }

    /**
     * Unlike the other handlers, this one does not call showWithTimeout, so it does not extend the
     * bar's visible time.
     */
    private fun onLiveLabelClick(view: View) {
        if (remainingSeconds > 0) {
            player?.playerControls?.seekToLive()
        }
    }
    /**
     * disableSeeking and enableSeeking toggle interactive, which gates skip-back, skip-forward and
     * seek bar commits.
     */
    override fun disableSeeking() {
        interactive = false
    }

    /**
     * Goes through setShown, which ignores its argument and always makes the bar visible and
     * restarts the hide timer.
     */
    override fun showWithTimeout() {
        setShown(false)
    }

    /**
     * Does nothing when the bar is not visible; otherwise it uses GONE, so the bar gives up its
     * layout space, and cancels any pending hide.
     */
    override fun hide() {
        if (isShowing()) {
            visibility = View.GONE
            removeCallbacks(hideRunnable)
        }
    }

    override fun isShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    /**
     * Each call pushes the hide deadline back by CUTOFF_MS, so repeated taps keep the bar visible.
     */
    override fun setShown(shown: Boolean) {
        if (!isShowing()) {
            visibility = View.VISIBLE
        }
        resetHideTimer()
    }

    override fun enableSeeking() {
        interactive = true
    }

    /**
     * Inflates the layout with this view as its parent, then creates hideRunnable before any click
     * handler can call resetHideTimer.
     */
    private fun initViews(context: Context) {
        val layoutInflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.bf_control_bar_view, this)

        hideRunnable = Runnable { hide() }
        interactive = true

        broadcastName = findViewById(R.id.broadcastName)
        siteName = findViewById(R.id.siteName)
        optionsButton = findViewById(R.id.optionsButton)
        skipBackButton = findViewById(R.id.skipBackButton)
        playPauseButton = findViewById(R.id.playPauseToggle)
        skipForwardButton = findViewById(R.id.skipForwardButton)
        currentTimeView = findViewById(R.id.currentTime)
        remainingTimeView = findViewById(R.id.remainingTime)
        liveLabel = findViewById(R.id.liveLabel)
        seekBar = findViewById(R.id.seekBar)
        fullscreenButton = findViewById(R.id.fullscreenButton)

        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Sets the starting icon: the exit icon in landscape and the enter icon in portrait.
        val drawableResource = if (isLandscape) R.drawable.fullscreen_exit else R.drawable.fullscreen
        fullscreenButton?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                drawableResource,
                null
            )
        )

        optionsButton?.setOnClickListener { view -> onCaptionsClick(view) }
        skipBackButton?.setOnClickListener { view -> onSkipBackClick(view) }
        // Holding a skip button repeats its click
        skipBackButton?.setOnHeld {
            skipBackButton?.callOnClick()
            return@setOnHeld false
        }

        playPauseButton?.setOnClickListener { view -> onPlayPauseClick(view) }

        skipForwardButton?.setOnClickListener { view -> onSkipForwardClick(view) }
        skipForwardButton?.setOnHeld {
            skipForwardButton?.callOnClick()
            return@setOnHeld false
        }

        seekBar?.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Seeking is committed only when the finger lifts, not while dragging; the progress
            // value is in milliseconds because updateProgress scales by 1000.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (!interactive) {
                    return
                }
                player?.playerControls?.seekTo(seekBar.progress.toLong())
                showWithTimeout()
            }
        })

        fullscreenButton?.setOnClickListener { view -> onFullscreenClick(view) }
        liveLabel?.setOnClickListener { view -> onLiveLabelClick(view) }
    }

    /**
     * Removing the callback before posting keeps at most one pending hide at a time.
     */
    private fun resetHideTimer() {
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, CUTOFF_MS)
    }

    private fun updatePlayPauseIcon(isPlaying: Boolean) {
        if (isPlaying) {
            playPauseButton?.setImageDrawable(resources.getDrawable(R.drawable.pause, null))
        } else {
            playPauseButton?.setImageDrawable(resources.getDrawable(R.drawable.play, null))
        }
    }

    fun onPlayStateChanged(isPlaying: Boolean) {
        updatePlayPauseIcon(isPlaying)
    }

    fun onTimeChanged(currentTime: Float, totalTime: Float) {
        updateProgress(currentTime, totalTime)
    }

    private fun updateProgress(currentTime: Float, totalTime: Float) {
        // Converts seconds to milliseconds so the bar has fine resolution. Example: totalTime 90.5
        // gives max 90500, and currentTime 12.25 gives progress 12250.
        seekBar!!.max = (totalTime * 1000.0).toInt()
        seekBar!!.progress = (currentTime * 1000.0).toInt()
        currentTimeView!!.text = formatTime(currentTime)
        // Clamped at zero. Example: current 100 with total 98 gives 0, not -2, which turns the
        // live label red.
        remainingSeconds = max(0F, (totalTime - currentTime))
        remainingTimeView!!.text = formatTime(remainingSeconds)

        val player = player
        val vmap = player?.vmap
        // Treated as live only when a player is attached and its vmap exists and reports live
        // content.
        val isLive = player != null && vmap != null && vmap.isContentLive
        if (isLive) {
            liveLabel?.visibility = VISIBLE
            // Red when playback is at the live edge
            if (remainingSeconds < 1f) {
                liveLabel?.setBackgroundColor(Color.RED)
            } else {
                // A semi-transparent black background marks live content that is behind the live
                // edge.
                liveLabel?.setBackgroundColor(0x4B000000)
            }
        } else {
            // INVISIBLE rather than GONE, so the label keeps its layout space.
            liveLabel?.visibility = INVISIBLE
        }
    }

    /**
     * Drops the fractional seconds. Example: 3725.9 becomes 3725, so secs is 5, mins is 2 and
     * hours is 1, giving "1:02:05". 75.0 gives "01:15", because the hours field appears only when
     * hours > 0.
     */
    private fun formatTime(seconds: Float): String {
        val totalSeconds = seconds.toInt()
        val secs = totalSeconds % 60
        val totalMins = totalSeconds / 60
        val mins = totalMins % 60
        val hours = totalMins / 60

        return if (hours > 0) {
            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, mins, secs)
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d", mins, secs)
        }
    }

    /**
     * Appends to the list rather than replacing it, so every listener added receives each
     * fullscreen click.
     */
    override fun setFullscreenListener(listener: FullscreenListener) {
        fullscreenListeners.add(listener)
    }

    companion object {
        // Delay before the controls hide themselves
        private const val CUTOFF_MS = 5000L
    }
}
