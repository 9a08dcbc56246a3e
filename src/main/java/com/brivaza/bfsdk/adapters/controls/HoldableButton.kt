/*
 * Makes an image button fire registered listeners repeatedly while it is held down. A long click
 * sets the holding flag and starts notifyHeld, which reschedules itself every 500 ms. A touch up
 * or cancel only clears the flag, and the next tick notices this. Companion helpers hold the
 * handler logic and take the button as the sender.
 */
package com.brivaza.bfsdk.adapters.controls

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class HoldableButton : androidx.appcompat.widget.AppCompatImageButton {
    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    /**
     * Called from every constructor, so the lateinit list and runnable exist before any handler
     * runs.
     */
    private fun initialize() {
        isHolding = false
        heldListeners = ArrayList()
        repeatRunnable = Runnable { repeatTick(this) }

        setOnLongClickListener { v -> handleLongClick(this, v) }
        setOnTouchListener { v, event -> handleTouch(this, v, event) }
    }

    private var isHolding = false
    private lateinit var heldListeners: ArrayList<OnHeldListener>
    private lateinit var repeatRunnable: Runnable

    private fun notifyHeld() {
        if(isHolding) {
            // Listeners run in the order they were registered, and the first one that returns true
            // skips the rest for this tick.
            for (i in 0 until heldListeners.size) {
                if (heldListeners[i].onHeld(this))
                    break
            }

            // For example, a long press at t fires ticks at t, t+500 and t+1000. If the button is
            // released at t+1200, the tick at t+1500 finds the flag cleared and stops without
            // calling any listeners.
            postDelayed(repeatRunnable, 500)
        } else {
            removeCallbacks(repeatRunnable)
        }
    }

    fun interface OnHeldListener {
        fun onHeld(view: View?) : Boolean
    }

    fun setOnHeld(listener: OnHeldListener) {
        heldListeners.add(listener)
    }

    companion object {
        private fun repeatTick(sender: HoldableButton) {
            sender.notifyHeld()
        }

        private fun handleLongClick(sender: HoldableButton, view: View?): Boolean {
            sender.isHolding = true
            sender.notifyHeld()

            return true
        }

        private fun handleTouch(sender: HoldableButton, v: View?, event: MotionEvent): Boolean {
            if((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) && sender.isHolding){
                sender.isHolding = false
            }
            return false // let the event fall through
        }
    }
}
