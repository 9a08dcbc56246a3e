package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat

import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.models.api.VideoSourceSchedule
import com.brivaza.bfsdk.models.appconfig.VideoSourceScheduleParams
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.VideoSourceScheduleRowViewModel
import com.brivaza.bfsdk.viewmodels.VideoSourceScheduleRowViewModelUpdate
import com.brivaza.bfsdk.viewmodels.factorys.VideoSourceViewModelFactory
import com.brivaza.bfcommon.VSS_PARAMS_KEY

/**
 * Lists the video source schedules of "vss_params", one page at a time: showing the last cell
 * loads the next page, until the view model reaches the end of the schedules.
 */
class VideoSourceScheduleCellContainerFragment : CellContainerFragment() {

    /**
     * This is the only row this screen registers with the view model.
     */
    private val rowID = 0L
    private lateinit var viewModel: VideoSourceScheduleRowViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val params = BFSerializable.deserialize<VideoSourceScheduleParams>(requireArguments().getString(VSS_PARAMS_KEY))!!
        viewModel = VideoSourceViewModelFactory(BFApplication.getClientAPIInstance(requireContext()))
            .create(VideoSourceScheduleRowViewModel::class.java)
        // The row must be registered before refresh asks the view model to load it.
        viewModel.addRow(rowID, null, params)
        viewModel.update.observe(viewLifecycleOwner) { update ->
            if (update is VideoSourceScheduleRowViewModelUpdate.VSSRowUpdate) {
                // Each row update appends its schedules, and only refresh clears them.
                items.addAll(update.videoSourceSchedules.map { it.videoSourceSchedule })
            }
            // "No Schedules" shows after any update that leaves the list empty.
            containerMessage.text = if (items.isEmpty()) "No Schedules" else ""
            containerRecyclerView.adapter!!.notifyDataSetChanged()
            isLoading(false)
        }
        // The adapter must be set before refresh, which reaches it through the !! operator.
        containerRecyclerView.adapter = ScheduleAdapter(this)
        refresh()
        return view
    }

    override fun refresh() {
        isLoading(true)
        // The list is cleared before reloading so that old rows do not mix with the first page.
        items.clear()
        containerRecyclerView.adapter!!.notifyDataSetChanged()
        viewModel.refreshVideoSourceScheduleForRow(rowID)
    }

    private class ScheduleAdapter(private val container: VideoSourceScheduleCellContainerFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every item is assumed to be a VideoSourceSchedule, as the observer adds. A missing
            // start date leaves the second line empty.
            val schedule = container.items[position] as VideoSourceSchedule
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = schedule.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = schedule.startDate?.let { SimpleDateFormat("MMMM dd, yyyy").format(it) } ?: ""
            // The last cell asks for the next page; the view model ignores it while busy or at the end.
            if (position == container.items.size - 1) {
                container.viewModel.loadMoreVideoSourceSchedulesForRow(container.rowID)
            }
        }

        override fun getItemCount(): Int {
            return container.items.size
        }
    }
}
