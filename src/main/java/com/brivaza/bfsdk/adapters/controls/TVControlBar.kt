/*
 * Drives an on-screen playback bar for a TV layout. It inflates its child views, wires their
 * clicks to a BFPlayer's controls, and mirrors the player's play state, position and titles back
 * into those views. setPlayer must run before any button is pressed, because the click handlers
 * dereference the player with !!. Every show goes through setShown, which makes the bar visible
 * and restarts a five-second timer whose runnable calls hide; hide then fades the bar out and
 * marks it GONE. The controlsEnabled flag, set by enableSeeking and disableSeeking, gates the skip
 * and seek clicks but not play/pause.
 */
package com.brivaza.bfsdk.adapters.controls

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.brivaza.bfsdk.R
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.models.enums.PlayerState
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.FullscreenListener
import com.brivaza.bfsdk.player.PlayStateChangeListener
import com.brivaza.bfsdk.player.StateChangeListener
import com.brivaza.bfsdk.player.TimeChangeListener
import controls.ControlBar
import java.util.Locale

class TVControlBar : ControlBar {

    private var player: BFPlayer? = null
    private var broadcastNameView: TextView? = null
    private var siteNameView: TextView? = null
    private var skipBackButton: ImageButton? = null
    private var playPauseButton: ImageButton? = null
    private var skipForwardButton: ImageButton? = null
    private var currentTimeView: TextView? = null
    private var remainingTimeView: TextView? = null
    private var seekBar: SeekBar? = null
    private var hideControlView: View? = null

    /**
     * Kept as a single instance so removeCallbacks can find and cancel a pending auto-hide before
     * a new one is posted.
     */
    private val hideRunnable = Runnable { hide() }
    private var controlsEnabled = true

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(context)
    }

    override fun isShowing(): Boolean =
        visibility == View.VISIBLE

    /**
     * Shows the bar and restarts its five-second auto-hide timer by way of setShown; the flag
     * passed there has no effect on the result.
     */
    override fun showWithTimeout() {
        setShown(false)
    }

    /**
     * Each call registers three new listeners on the given player and removes none, so calling it
     * twice on the same player makes every event update the views twice.
     */
    override fun setPlayer(player: BFPlayer) {
        this.player = player
        player.addPlayStateChangeListener(object : PlayStateChangeListener() {
            override fun onPlayStateChange(playing: Boolean) {
                updatePlayPauseIcon(playing)
            }
        })
        player.addTimeChangeListener(object : TimeChangeListener() {
            override fun onTimeChange(seconds: Float, duration: Float) {
                updateProgress(seconds, duration)
            }
        })
        player.addStateChangeListener(object : StateChangeListener() {
            override fun onStateChange(
                oldState: PlayerState,
                newState: PlayerState
            ) {
                // The titles are re-read on every state change, whatever the old and new states
                // are.
                broadcastNameView!!.text = player.broadcastTitle
                siteNameView!!.text = player.siteName
            }
        })
    }

    private fun initViews(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates with this as the root, so the layout's views become children of the bar and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.bf_tv_control_bar_view, this)
        controlsEnabled = true
        broadcastNameView = findViewById(R.id.broadcastName)
        siteNameView = findViewById(R.id.siteName)
        skipBackButton = findViewById(R.id.skipBackButton)
        playPauseButton = findViewById(R.id.playPauseToggle)
        skipForwardButton = findViewById(R.id.skipForwardButton)
        currentTimeView = findViewById(R.id.currentTime)
        remainingTimeView = findViewById(R.id.remainingTime)
        seekBar = findViewById(R.id.seekBar)
        hideControlView = findViewById(R.id.hideControlView)

        // Gives the play/pause button the initial D-pad focus.
        playPauseButton?.requestFocus()
        skipBackButton?.setOnClickListener { v: View -> onRewindClick(v) }
        playPauseButton?.setOnClickListener { v: View -> onPlayPauseClick(v) }
        skipForwardButton?.setOnClickListener { v: View -> onForwardClick(v) }
        seekBar?.setOnClickListener { v: View -> onSeekBarClick(v) }
        // Moving focus onto this view hides the bar, so navigating off the controls dismisses
        // them.
        hideControlView?.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    hide()
                }
            }
    }


    private fun updatePlayPauseIcon(isPlaying: Boolean) {
        if (isPlaying) {
            playPauseButton!!.setImageDrawable(
                resources.getDrawable(
                    R.drawable.pause,
                    null
                )
            )
        } else {
            playPauseButton!!.setImageDrawable(
                resources.getDrawable(
                    R.drawable.play,
                    null
                )
            )
        }
    }

    override fun enableSeeking() {
        controlsEnabled = true
    }

    override fun disableSeeking() {
        controlsEnabled = false
    }

    override fun hide() {
        if (isShowing()) {
            // Drops the pending auto-hide so the timer does not call hide again while the fade
            // runs.
            removeCallbacks(hideRunnable)
            // Fades to transparent over 1000 ms; the view stays VISIBLE until the fade ends.
            animate()
                .alpha(0f)
                .setDuration(1000)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        visibility = VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        visibility = GONE
                        // Restores full opacity once hidden, so a later show starts opaque.
                        alpha = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        BFLog.debug("ANIMATION CANCELED")
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
        }
    }

    private fun scheduleAutoHide() {
        // Removing first keeps at most one auto-hide pending, so repeated presses push the timer
        // back instead of stacking hides.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 5000)
    }

    private fun updateProgress(
        position: Float,
        duration: Float
    ) {
        // Update seekbar
        val seekBar = seekBar!!
        // While the seek bar has focus, its max and progress are left alone so a position being
        // chosen with the D-pad isn't overwritten by playback updates; the time labels still
        // update.
        if (!seekBar.isFocused) {
            // Scales seconds to thousandths: a duration of 125.5 s gives max 125500, and a
            // position of 90.5 s gives progress 90500.
            seekBar.max = (1000.0 * (duration)).toInt()
            seekBar.progress = (1000.0 * (position)).toInt()
        }

        currentTimeView!!.text = formatTime(position)
        // The label named remaining receives the formatted total duration.
        remainingTimeView!!.text = formatTime(duration)
    }


    override fun setShown(shown: Boolean) {
        // The fade is cancelled and alpha reset before the visibility check, so a bar caught
        // mid-fade comes back fully opaque.
        animate().cancel()
        alpha = 1f
        if (!isShowing()) {
            visibility = VISIBLE
        }
        // Schedule auto-hide after 5 seconds
        scheduleAutoHide()
    }

    private fun onPlayPauseClick(v: View) {
        // Toggles on the player's current isPlaying value; the icon changes afterwards through the
        // play-state listener registered in setPlayer.
        if (player!!.isPlaying) {
            player?.playerControls?.pause()
        } else {
            player?.playerControls?.play()
        }
        showWithTimeout()
    }

    private fun onRewindClick(v: View) {
        if (!controlsEnabled) {
            return
        }
        val currentTime = player!!.currentTime
        // Near the start this seeks to zero instead of rewinding: a currentTime of 12 gives 12 -
        // 30 < 0, so seekTo(0) runs.
        if ((currentTime - 30) < 0f) {
            player?.playerControls?.seekTo(0)
        } else {
            player?.playerControls?.rewind()
        }
        showWithTimeout()
    }

    private fun formatTime(t: Float): String {
        // Truncates to whole seconds, then splits. For example, 3725.9 gives 3725 s, which is 62
        // min and 5 s, which is 1 h and 2 min, and prints 1:02:05, while 65.0 prints 01:05. Hours
        // appear only when nonzero and are not zero-padded.
        val totalSeconds = t.toInt()
        val totalMinutes = totalSeconds / 60
        val timeSecond = totalSeconds - totalMinutes * 60
        val timeHour = totalMinutes / 60
        val timeMinute = totalMinutes - timeHour * 60
        return if (timeHour > 0) {
            String.format(Locale.ENGLISH, "%d:%02d:%02d", timeHour, timeMinute, timeSecond)
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d", timeMinute, timeSecond)
        }
    }


    private fun onForwardClick(v: View) {
        if (!controlsEnabled) {
            return
        }
        val currentTime = player!!.contentPosition
        val totalTime = player!!.contentDuration
        // Near the end, clamp to the duration rather than fast-forward past it; positions are in
        // milliseconds and the step is 30 seconds.
        if ((currentTime + 30000) > totalTime) {
            player?.playerControls?.seekTo(totalTime)
        } else {
            player?.playerControls?.fastForward()
        }
        showWithTimeout()
    }

    private fun onSeekBarClick(v: View) {
        BFLog.debug("onClick was called somehow?")
        if (!controlsEnabled) {
            return
        }
        val seekBar = seekBar
        if (seekBar != null) {
            // The bar counts milliseconds, as seekTo does, e.g. progress 90500 seeks to 90.5 s.
            player?.playerControls?.seekTo(seekBar.progress.toLong())
        }
        showWithTimeout()
    }

    /**
     * Fullscreen is not offered here; the listener is dropped and a warning is logged.
     */
    override fun setFullscreenListener(fullscreenListener: FullscreenListener) {
        BFLog.warn("Android TV does not support fullscreen")
    }
}
