/*
 * Timer listener that hides a PlayerView's message overlay when its countdown ticks.
 */
package telverex

import android.os.Handler
import android.os.Looper
import android.view.View

class HideOverlayTask(val view: PlayerView): TimerListener() {
    override fun onTick() {
        // The change is posted to the main looper because Android view updates must run on the UI
        // thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            hideOverlay(view)
        }
    }

    private fun hideOverlay(view: PlayerView) {
        PlayerView.getMessageOverlay(view).visibility = View.INVISIBLE
    }
}
