/*
 * Declares the control-bar contract that PlayerView drives. The player is attached with setPlayer,
 * clicks switch between hide and showWithTimeout depending on isShowing, and the other members
 * switch seeking and fullscreen handling.
 */
package controls

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.FullscreenListener

abstract class ControlBar: ConstraintLayout {
    /**
     * Each constructor asserts a non-null context with !! before passing it to ConstraintLayout.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attributes: AttributeSet?) : super(context!!, attributes)
    constructor(context: Context?, attributes: AttributeSet?, styleAttrs: Int) : super(context!!, attributes, styleAttrs)

    abstract fun setShown(show: Boolean)
    abstract fun hide()
    abstract fun showWithTimeout()
    abstract fun disableSeeking()
    abstract fun enableSeeking()
    abstract fun isShowing(): Boolean
    abstract fun setFullscreenListener(listener: FullscreenListener)
    abstract fun setPlayer(player: BFPlayer)
}
