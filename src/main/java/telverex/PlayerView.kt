/*
 * Wraps the player layout: it looks up the surface, poster, subtitle, overlay and two control
 * views once and exposes show, hide and enable operations on them. The current ControlType decides
 * which control view a root-view click toggles, and controlsEnabled gates those clicks. The
 * BFPlayer goes to the BlueFrame controls at construction. setPlayerIndex binds a registered
 * PlayerInstance's ExoPlayer to the native controls, the surface and the subtitle view. Timed
 * messages use a CountdownTimer whose HideOverlayTask hides the overlay on the main thread.
 */
package telverex

import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.brivaza.bfsdk.R
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.ControlType
import com.brivaza.bfsdk.player.FullscreenListener
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import controls.ControlBar

class PlayerView(private val rootView: View, player: BFPlayer) {

    /**
     * Starts as BlueFrame. With None, clicks do nothing.
     */
    private var controlType = ControlType.BlueFrame
    private val adOverlay = rootView.findViewById<FrameLayout>(R.id.adOverlay)
    private val surfaceView = rootView.findViewById<SurfaceView>(R.id.surfaceView)
    /**
     * This is the only view looked up as nullable, so every poster method uses a safe call.
     */
    private val posterImage = rootView.findViewById<ImageView?>(R.id.posterImage)
    private val subtitleView = rootView.findViewById<SubtitleView>(R.id.subtitleView)
    private val nativeControls = rootView.findViewById<PlayerControlView>(R.id.nativeControls)
    private val blueFrameControls = rootView.findViewById<ControlBar>(R.id.blueframeControls)
    private val messageOverlay = rootView.findViewById<FrameLayout>(R.id.messageOverlay)
    private val messageText = rootView.findViewById<TextView>(R.id.messageOverlayText)
    private val bufferingIndicator = rootView.findViewById<ProgressBar>(R.id.buffering)

    /**
     * Set by the first loadPoster call, so later calls load nothing.
     */
    private var posterLoaded: Boolean = false

    /**
     * Holds the running message timer so showMessage can stop it before showing another message.
     */
    private var countdown: CountdownTimer? = null

    private var controlsEnabled: Boolean = true

    /**
     * Both control views start hidden and the message overlay starts invisible. The aspect ratio
     * is fixed at 16:9.
     */
    init {
        val aspect = rootView.findViewById<AspectRatioFrameLayout>(R.id.aspectRatioLayout)
        aspect.setAspectRatio((16F / 9F))
        nativeControls.hide()
        messageOverlay.visibility = View.INVISIBLE
        rootView.setOnClickListener { onClick(this, it) }
        blueFrameControls.hide()
        blueFrameControls.setPlayer(player)
    }

    /**
     * Hides both control views and stops clicks from showing them until enableControls is called.
     */
    fun disableControls() {
        controlsEnabled = false
        nativeControls.hide()
        blueFrameControls.hide()
    }

    fun disableSeeking() {
        blueFrameControls.disableSeeking()
    }

    /**
     * Only allows clicks again; nothing is shown until the next click.
     */
    fun enableControls() {
        controlsEnabled = true
    }

    fun enableSeeking() {
        blueFrameControls.enableSeeking()
    }

    fun getAdOverlay(): FrameLayout {
        return adOverlay
    }

    fun getPosterImage(): ImageView? {
        return posterImage
    }

    fun refreshControlsForType() {
        if(controlType == ControlType.Native)
            nativeControls.hide()
        if(controlType == ControlType.BlueFrame)
            blueFrameControls.hide()
    }

    fun hidePoster() {
        posterImage?.visibility = View.INVISIBLE
    }

    fun showPoster() {
        posterImage?.visibility = View.VISIBLE
    }

    /**
     * Runs once: posterLoaded is set even when there is no poster view, so any later URL is
     * ignored.
     */
    fun loadPoster(url: String?) {
        if(!posterLoaded) {
            posterImage?.let {
                Glide.with(rootView).load(url).into(it)
            }
            posterLoaded = true
        }
    }

    fun showMessage(message: String?, timeout: Int, autoHide: Boolean) {
        countdown?.stop()
        // A null or empty message hides the overlay, after any running timer has been stopped.
        if(message.isNullOrEmpty()) {
            messageOverlay.visibility = View.INVISIBLE
        } else {
            messageText.text = message
            messageOverlay.visibility = View.VISIBLE
            // The timeout is in seconds, so 5 gives a 5000 ms countdown. With a zero or negative
            // timeout the message stays until it is replaced.
            if (timeout > 0)
                countdown = CountdownTimer(timeout * 1000L, -2L, HideOverlayTask(this))
        }
    }

    fun setPlayerIndex(index: Int) {
        // A negative index detaches the native controls from any player.
        if(index < 0) {
            nativeControls.setPlayer(null)
        } else {
            val player = PlayerRegistry.getPlayer(index)
            nativeControls.setPlayer(player?.exoPlayer)
            player?.exoPlayer?.setVideoSurfaceView(surfaceView)
            player?.exoPlayer?.addListener(object : Player.Listener {
                override fun onCues(cueGroup: CueGroup) = subtitleView.setCues(cueGroup.cues)
            })
        }
    }

    /**
     * Hides whichever control view does not match the new type; the matching view keeps its
     * current visibility.
     */
    fun setControlType(type: ControlType) {
        controlType = type
        if(controlType != ControlType.Native)
            nativeControls.hide()
        if(controlType != ControlType.BlueFrame)
            blueFrameControls.hide()
    }

    fun setFullscreenListener(listener: FullscreenListener) {
        blueFrameControls.setFullscreenListener(listener)
    }

    fun setFocusListener(listener: View.OnFocusChangeListener) {
        rootView.onFocusChangeListener = listener
    }

    fun setBuffering(buffering: Boolean) {
        bufferingIndicator.animate()
        bufferingIndicator.visibility = if(buffering) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A click does nothing when the type is None or controls are disabled. Native shows or hides
     * the native view, and any other type toggles the BlueFrame bar, which shows with a timeout.
     */
    private fun onClick(view: PlayerView, source: View) {
        if(controlType == ControlType.None || !view.controlsEnabled)
            return
        if(controlType == ControlType.Native) {
            if(view.nativeControls.isVisible)
                view.nativeControls.hide()
            else
                view.nativeControls.show()
        } else {
            if(view.blueFrameControls.isShowing())
                view.blueFrameControls.hide()
            else
                view.blueFrameControls.showWithTimeout()
        }
    }

    companion object {
        /**
         * Exposes the private overlay to HideOverlayTask.
         */
        fun getMessageOverlay(view: PlayerView): FrameLayout {
            return view.messageOverlay
        }
    }
    fun setControlsVisible(visible: Boolean) {
        if(controlType == ControlType.Native) {
            nativeControls.show()
        }
        if(controlType == ControlType.BlueFrame) {
            blueFrameControls.setShown(visible)
        }
    }
}
