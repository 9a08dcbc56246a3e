package com.brivaza.bfsdk.player

/**
 * Both values are floats: the playhead position and the end of the timeline.
 */
abstract class TimeChangeListener {
    abstract fun onTimeChange(playHeadTime: Float, timeLineEnd: Float)
}
