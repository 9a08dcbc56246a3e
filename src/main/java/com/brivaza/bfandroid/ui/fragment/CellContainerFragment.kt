/*
 * Abstract base for fragments that show items in a grid RecyclerView inside a pull-to-refresh
 * layout, with a progress bar and a message view. The column count comes from the screen width in
 * dp so each cell is at least MIN_CELL_WIDTH wide, and it is recomputed with a fresh
 * GridLayoutManager on configuration changes. Subclasses fill items and implement refresh, which
 * the swipe gesture triggers, and report completion through isLoading(false), which also stops the
 * refresh spinner. Entries that are CellSectionHeader span a whole row.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brivaza.bfandroid.R

import java.util.Date

import kotlin.math.floor
import kotlin.math.round
import com.brivaza.bfcommon.PRIMARY_THEME_COLOR_KEY

abstract class CellContainerFragment : Fragment() {
    companion object {
        // Minimum cell width in dp
        private const val MIN_CELL_WIDTH = 280
    }

    /**
     * Filter values held for subclasses and callers; nothing in this class reads them.
     */
    var filteredTitle = ""
    var filteredSectionId = 0L
    var filteredAfterDate: Date? = null
    var filteredBeforeDate: Date? = null
    private var cellCount = 0
    private var containerRefreshLayout: SwipeRefreshLayout? = null
    protected lateinit var containerRecyclerView: RecyclerView
    protected lateinit var containerMessage: TextView
    protected var containerProgressBar: ProgressBar? = null
    /**
     * Must stay aligned with adapter positions, since getSpanSize indexes it directly.
     */
    protected var items: ArrayList<Any> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_cell_container, container, false)

        val secondaryColor = requireArguments().getInt(PRIMARY_THEME_COLOR_KEY)

        containerRefreshLayout = layout.findViewById(R.id.containerRefreshLayout)
        containerRefreshLayout?.setBackgroundColor(secondaryColor)
        containerRefreshLayout?.setOnRefreshListener { refresh() }
        isLoading(true)

        // cellCount has to be set before the GridLayoutManager is built, because a span count
        // below 1 is rejected.
        updateCellCount()
        containerRecyclerView = layout.findViewById(R.id.containerRecyclerView)
        val layoutManager = GridLayoutManager(activity, cellCount)
        layoutManager.spanSizeLookup = ContainerSpanSizeLookup(this)
        containerRecyclerView.layoutManager = layoutManager

        containerProgressBar = layout.findViewById(R.id.containerProgressBar)
        containerProgressBar?.visibility = View.INVISIBLE
        containerMessage = layout.findViewById(R.id.containerMessage)
        return layout
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateCellCount()
        // A new manager is created because the span count may have changed with the new screen
        // width.
        val layoutManager = GridLayoutManager(activity, cellCount)
        layoutManager.spanSizeLookup = ContainerSpanSizeLookup(this)
        containerRecyclerView.layoutManager = layoutManager
    }

    abstract fun refresh()

    /**
     * Only the false case clears the swipe spinner; true just shows the progress bar.
     */
    fun isLoading(value: Boolean) {
        containerProgressBar?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        if (!value)
            containerRefreshLayout?.isRefreshing = false
    }

    open fun sendViewToFront() {
        // Raising elevation draws this fragment's view above sibling views that overlap it.
        view?.elevation = 1000F
    }

    open fun sendViewToRear() {
        view?.elevation = 0F
    }

    private fun updateCellCount() {
        val display = Point()
        activity?.windowManager?.defaultDisplay?.getSize(display)
        val displayMetrics = activity?.resources?.displayMetrics!!
        val dpiOffset = (displayMetrics.densityDpi.toDouble() / DisplayMetrics.DENSITY_DEFAULT)
        // Converts pixels to dp and divides by the minimum width, e.g. 2560 px at 320 dpi gives
        // 1280 dp, and 1280 / 280 floors to 4 columns.
        cellCount = floor(round(display.x.toDouble() / dpiOffset) / MIN_CELL_WIDTH).toInt()
        // Narrow screens, e.g. 1080 px at 480 dpi (360 dp), still get one column.
        if (cellCount <= 0) cellCount = 1
    }

    private class ContainerSpanSizeLookup internal constructor(val cellContainer: CellContainerFragment) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return cellContainer.getSpanSize(position)
        }
    }

    private fun getSpanSize(position: Int): Int {
        // A section header takes all cellCount spans so it fills its row; positions past
        // items.size count as one span.
        return if ((if (position < items.size) items[position] else null) is CellSectionHeader) cellCount else 1
    }
}
