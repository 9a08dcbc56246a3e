/*
 * Shows broadcasts grouped under date headers, loads more pages as the list scrolls, and opens a
 * player after an access check when a cell is tapped. onCreate reads the content data and search
 * parameters from the arguments. onCreateView then builds a view model, observes its status, and
 * attaches an adapter and an attach listener that both read the fragment's shared items list. Each
 * fetched batch is regrouped into header and broadcast rows. A tap either opens the player or
 * shows a login or purchase prompt, and a successful login or pay wall result replays the last
 * tap.
 */
package com.brivaza.bfandroid.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.LoginRedirect
import com.brivaza.bfandroid.PayWallRedirect
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.ConfirmSendToLoginDialog
import com.brivaza.bfandroid.ui.ConfirmSendToPurchaseDialog
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.ExternalPlayerHolder
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.access.AccessCheckListener
import com.brivaza.bfsdk.access.BroadcastAccessError
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.viewmodels.BroadcastFilterModel
import com.brivaza.bfsdk.viewmodels.BroadcastViewModel
import com.brivaza.bfsdk.viewmodels.BroadcastViewModelStatus
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.BroadcastViewModelFactory
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import com.brivaza.bfcommon.BROADCAST_PARAMS_KEY
import com.brivaza.bfcommon.VIEW_MODEL_KEY

/**
 * Implements PayWallRedirect and LoginRedirect so the access prompts can start the login or pay
 * wall screens through this fragment. The fragment then receives their results in
 * onActivityResult.
 */
class BroadcastCellContainerFragment : CellContainerFragment(),
        PayWallRedirect,
        LoginRedirect {

    /**
     * Set in createViewModels during onCreateView. The adapter, the attach listener and refresh
     * all use it, so it must be set before any of them runs.
     */
    private lateinit var broadcastViewModel: BroadcastViewModel
    /**
     * Read once in onCreate and handed to the attach listener for page loads. refresh deserializes
     * its own copy from the arguments instead.
     */
    private lateinit var broadcastSearchParams: BFBroadcastSearch
    /**
     * Cached content data for the view model key. It supplies the domain, the section titles and
     * the empty-list label.
     */
    internal lateinit var contentData: SerializableContentData

    /**
     * Kept across recreation through onSaveInstanceState, so a login or pay wall result can replay
     * the tap after the fragment is rebuilt.
     */
    private var lastTappedBroadcast: BFBroadcast? = null
    /**
     * Not saved with the instance state, so after recreation it is null and a replayed tap shows
     * no spinner on any cell.
     */
    private var lastTappedHolder: BroadcastViewHolder? = null

    companion object {
        const val LAST_TAPPED_BROADCAST_KEY = "last_tapped_broadcast_key"
    }

    /**
     * Restores state only if the whole chain succeeds. If any argument is missing or fails to
     * deserialize, the lateinit fields stay unset and onCreateView throws when it reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireArguments().let { args ->
            args.getString(VIEW_MODEL_KEY)?.let { serializedKey ->
                BFSerializable.deserialize<ContentViewModelKey>(serializedKey)?.let { key ->
                    ContentViewModelFactory.getCachedDataFromKey(requireContext(), key)?.let { data ->
                        contentData = data
                        // The search parameters are read only after the content data is found. A
                        // missing cache entry therefore also leaves broadcastSearchParams unset.
                        args.getString(BROADCAST_PARAMS_KEY)?.let { serializedSearch ->
                            BFSerializable.deserialize<BFBroadcastSearch>(serializedSearch)?.let { search ->
                                broadcastSearchParams = search

                                // The last tap is restored only on recreation, when
                                // savedInstanceState is not null.
                                lastTappedBroadcast =
                                    savedInstanceState?.getString(LAST_TAPPED_BROADCAST_KEY)
                                        ?.let { json ->
                                            BFSerializable.deserialize<BFBroadcast>(json)
                                        }
                            }
                        }
                    }
                }
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view must exist first, because containerRecyclerView and containerMessage used
        // below belong to it.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // This is a lambda, not a value. Each call reads the filter fields as they are at that
        // moment.
        val filter = { BroadcastFilterModel(filteredTitle,
                filteredSectionId,
                filteredAfterDate,
                filteredBeforeDate
        ) }
        // The view model must exist before the observer, the listener and the adapter are built,
        // because each of them holds or calls it.
        createViewModels()
        setViewModelObservations()
        // The listener builds the filter from the current fields for every later page load, so
        // pages after a refresh keep the refreshed filter.
        containerRecyclerView.addOnChildAttachStateChangeListener(BroadcastCellAttachListener(this,
                broadcastViewModel,
                filter,
                broadcastSearchParams))
        // The adapter reads items straight from the fragment. Every change to items must be
        // followed by a notify call so the list stays in step.
        containerRecyclerView.adapter = BroadcastAdapter(this, contentData, broadcastViewModel)

        // Starts the first load. The observer later clears the loading state when a result or an
        // error arrives.
        refresh()
        isLoading(true)

        return view

    }

    /**
     * Only a tapped broadcast is stored, as JSON. With no tap, nothing is written and onCreate
     * restores null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        lastTappedBroadcast?.let {
            outState.putString(LAST_TAPPED_BROADCAST_KEY, it.toJsonString())
        }
    }

    /**
     * Resets the list and asks the view model to fetch page one with the current filter. The
     * observer fills items when results come back.
     */
    override fun refresh() {
        isLoading(true)
        // Swaps in a new empty list rather than clearing the old one. The adapter reads items
        // through the fragment on every call, so it sees the new list.
        items = ArrayList()
        val filter = BroadcastFilterModel(filteredTitle, filteredSectionId,
                filteredAfterDate, filteredBeforeDate)
        // If the search argument is missing, the list is emptied and the spinner is shown, but no
        // fetch is started and the adapter is not notified.
        requireArguments()
                .getString(BROADCAST_PARAMS_KEY)
                ?.let {
                    // A failed deserialize here throws on the non-null assertion.
                    broadcastViewModel.refreshBroadcasts(filter, BFSerializable.deserialize<BFBroadcastSearch>(it)!!)
                    containerRecyclerView.adapter!!.notifyDataSetChanged()
                    containerMessage.text = ""
                }
    }

    /**
     * Sends the container-shown analytics event each time this container is brought to the front.
     */
    override fun sendViewToFront() {
        super.sendViewToFront()

        // send analytics event
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.BroadcastContainer)
    }

    /*
    * PRIVATE
    * */

    private fun setViewModelObservations() {
        // Only three statuses change the UI: Error, FinishedLastLoad and FetchedBroadcasts.
        // Fetching, Refreshing and FinishedPagination are ignored.
        broadcastViewModel.update.observe(viewLifecycleOwner, { viewModelStatus ->


            if (viewModelStatus is BroadcastViewModelStatus.Error) {

                // On error the user sees an alert, the details go to the log, and the list is
                // emptied so the "No ..." message appears.
                BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadBroadcastSet)
                BFLog.warn("BROADCAST", "${viewModelStatus.code}: ${viewModelStatus.message}")
                updateContainer(arrayListOf<BFBroadcast>())
                isLoading(false)

            } else if (viewModelStatus is BroadcastViewModelStatus.FinishedLastLoad) {

                // The last page has loaded. Only the spinner changes, and the rows already shown
                // stay.
                isLoading(false)

            } else if (viewModelStatus !is BroadcastViewModelStatus.FetchingBroadcasts &&
                    viewModelStatus !is BroadcastViewModelStatus.Refreshing &&
                    viewModelStatus !is BroadcastViewModelStatus.FinishedPagination &&
                    viewModelStatus is BroadcastViewModelStatus.FetchedBroadcasts) {

                // Each fetched batch replaces the grouped rows. The batch passed in is treated as
                // the full list to show, not as an increment.
                updateContainer(viewModelStatus.broadcasts)
            }
        })
    }

    /**
     * The factory binds the view model to the client API and the content domain.
     */
    private fun createViewModels() {
        val clientApi = BFApplication.getClientAPIInstance(requireContext())
        val factory = BroadcastViewModelFactory(clientApi, contentData.domain)

        broadcastViewModel = factory.create(BroadcastViewModel::class.java)
    }

    /**
     * An empty batch only sets the message and leaves items as they were. After refresh this still
     * shows an empty list, because refresh has already emptied items.
     */
    private fun updateContainer(broadcasts: ArrayList<BFBroadcast>) {
        if (broadcasts.isEmpty()) {
            // For example, a plural label of "Events" gives the message "No Events".
            containerMessage.text = "No ${contentData.appConfig.labels.broadcastLabelPlural}"
        } else {
            updateItems(broadcasts)
            containerMessage.text = ""
        }

        containerRecyclerView.adapter!!.notifyDataSetChanged()
        isLoading(false)
    }

    /**
     * Groups broadcasts by formatted day. mutableMapOf keeps insertion order, so groups follow the
     * first time each day appears. For days A, A, B, A the rows become header A, the three A
     * broadcasts, header B, and then its broadcast. The attach listener relies on this layout:
     * each group's header comes before its broadcasts, so the last item is always a broadcast.
     */
    private fun updateItems(updatedBroadcasts: ArrayList<BFBroadcast>) {
        val broadcastMap: MutableMap<String, MutableList<BFBroadcast>> = mutableMapOf()

        for (broadcast in updatedBroadcasts) {

            // Uses the default locale, so month names follow the device language. The formatted
            // string is both the map key and the header label.
            val df = SimpleDateFormat("MMMM dd, yyyy")
            val dateKeyValue: String = df.format(broadcast.date)

            if (broadcastMap[dateKeyValue] == null) {
                broadcastMap[dateKeyValue] = mutableListOf()
            }

            broadcastMap.getOrPut(dateKeyValue, {
                arrayListOf()
            }).add(broadcast)
        }

        // The same list object is refilled, so the adapter keeps reading it without rebinding.
        items.clear()

        for ((key, value) in broadcastMap.entries) {
            val header = CellSectionHeader(key)
            items.add(header)
            items.addAll(value)
        }
    }

    /**
     * Analytics fire before the lock check, so taps ignored while navigation is locked are still
     * counted.
     */
    private fun broadcastHolderTapped(broadcast: BFBroadcast, holder: BroadcastViewHolder?, isAudioOnly: Boolean) {
        // analytics event
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Broadcast(broadcast))
        // The lock is a global flag shared with the rest of the app. It drops taps while any
        // access check is running.
        if (BFApplication.navigationLocked) {

            return
        }

        // Both access callbacks clear the lock.
        BFApplication.navigationLocked = true

        lastTappedHolder = holder
        lastTappedBroadcast = broadcast

        holder?.isLoading(true)

        // Creates a new external player for the broadcast, then checks access with it. The outcome
        // arrives in exactly one of the two callbacks below.
        ExternalPlayerHolder.createNewPlayer(broadcast, requireContext(), true)
                .checkUserAccess(broadcast,
                        requireContext().applicationContext,

                        "YOUR_ACCESS_KEY",
                        object : AccessCheckListener() {


                            // The failure type decides the prompt: a login dialog, a plain alert,
                            // an alert with a custom message, or a purchase dialog.
                            override fun onAccessFailed(accessError: BroadcastAccessError) {
                                BFApplication.navigationLocked = false
                                lastTappedHolder?.isLoading(false)

                                // Waits until the fragment is resumed before showing dialogs, so a
                                // result that arrives while the fragment is paused is shown on
                                // return.
                                lifecycleScope.launchWhenResumed {
                                    when (accessError) {
                                        is BroadcastAccessError.PresentLogin -> {
                                            ConfirmSendToLoginDialog
                                                    .createDialog("Alert",
                                                            "Login or purchase may be required to watch broadcast. Would you like to login?",
                                                            contentData.domain)
                                                    .show(childFragmentManager, null)
                                        }

                                        is BroadcastAccessError.PresentAlert -> {
                                            BFApplication.showAlert(parentFragmentManager, accessError.code)
                                        }

                                        is BroadcastAccessError.PresentAlertWithCustomMessage -> {
                                            BFApplication.showAlertWithCustomMessage(parentFragmentManager, accessError.code, accessError.message)
                                        }

                                        is BroadcastAccessError.PresentAccessPassPurchaser -> {
                                            // The purchase dialog needs the pass code, so a null
                                            // code throws here.
                                            val code = accessError.code!!
                                            ConfirmSendToPurchaseDialog
                                                    .createDialog("Broadcast requires purchase",
                                                            "Would you like to purchase this broadcast?",
                                                            code,
                                                            broadcast.id)
                                                    .show(childFragmentManager, null)
                                        }
                                    }
                                }
                            }

                            // On success the player activity opens. The player passed in is not
                            // used here, and presentBroadcast builds its own intent.
                            override fun onAccessSuccessful(player: BFPlayer) {
                                BFApplication.navigationLocked = false
                                lastTappedHolder?.isLoading(false)

                                lifecycleScope.launchWhenResumed {
                                    presentBroadcast(broadcast, isAudioOnly)
                                }
                            }
                        })
    }


    /**
     * Request codes 1003 and 1004 match those used by redirectToLogin and redirectPayWall. Any
     * other code, or a result other than OK, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            // returning from the login or pay wall redirect
            if (requestCode == 1003 || requestCode == 1004) {

                // Replays the last tap as a normal, not audio-only, tap. The access check then
                // runs again with the new login or purchase state.
                lastTappedBroadcast?.let {
                    broadcastHolderTapped(it, lastTappedHolder, false)
                }
            }
        }
    }

    /**
     * The result comes back to onActivityResult under code 1003.
     */
    override fun redirectToLogin(domain: String) {
        startActivityForResult(
                ConstructIntent.toLoginIntermediate(requireContext(), domain),
                1003
        )
    }

    /**
     * The pay wall gets the domain, the pass code and the broadcast id. Its result comes back
     * under code 1004.
     */
    override fun redirectPayWall(code: String, broadcastId: Long) {
        startActivityForResult(
                ConstructIntent.toPayWallIntermediate(requireContext(), contentData.domain, code, broadcastId),
                1004
        )
    }

    /*
    * INTERNAL
    * */

    internal fun presentBroadcast(broadcast: BFBroadcast, audioOnly: Boolean) {
        // Reads the view model key from the arguments again for the player intent. If the key is
        // missing or invalid, nothing is started.
        requireArguments().let { args ->
            args.getString(VIEW_MODEL_KEY)?.let { serializedKey ->
                BFSerializable.deserialize<ContentViewModelKey>(serializedKey)?.let { key ->

                    startActivity(ConstructIntent.toPlayerActivity(requireContext(), key, broadcast, audioOnly))
                }
            }
        }
    }

    /*
    * ADAPTER
    * */

    private class BroadcastAdapter(
            private val broadcastCellContainer: BroadcastCellContainerFragment,
            private val contentData: SerializableContentData,
            private val broadcastViewModel: BroadcastViewModel):
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * View type 0 comes from getItemViewType for headers. Every other type, including
         * placeholder positions, gets a broadcast cell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                createHeaderView(parent)
            } else {
                createBroadcastView(parent)
            }
        }

        /**
         * Positions past the end of items bind a broadcast cell with null, which shows a blank
         * cell.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CellSectionHeaderViewHolder) {
                val header: CellSectionHeader = broadcastCellContainer.items[position] as CellSectionHeader
                holder.header = header
            }

            if (holder is BroadcastViewHolder) {
                if (position < broadcastCellContainer.items.size && broadcastCellContainer.items[position] != null) {
                    val broadcast: BFBroadcast = broadcastCellContainer.items[position] as BFBroadcast
                    holder.broadcast = broadcast
                } else {
                    holder.broadcast = null
                }
            }
        }

        /**
         * While more content is expected, the count is items.size plus 24. For example, 10 loaded
         * rows give 34 positions, and positions 10 to 33 show blank broadcast cells until the next
         * page fills them.
         */
        override fun getItemCount(): Int {
            val viewModel: BroadcastViewModel = broadcastViewModel
            return if (viewModel.endOfContent() || !viewModel.hasBroadcastsToPresent()) {
                broadcastCellContainer.items.size
            } else (broadcastCellContainer.items.size + 25) - 1
        }

        /**
         * Positions past the end of items count as broadcast cells, so placeholders get type 1.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position < broadcastCellContainer.items.size &&
                    broadcastCellContainer.items[position] is CellSectionHeader) {
                0 // header
            } else 1 // item
        }

        /*
        * PRIVATE
        * */

        private fun createHeaderView(parent: ViewGroup): RecyclerView.ViewHolder {
            // Inflates the header layout without attaching it; RecyclerView attaches it.
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(
            R.layout.view_holder_cell_section_header,
            parent,
            false
        )

            return CellSectionHeaderViewHolder(view)
        }

        private fun createBroadcastView(parent: ViewGroup): RecyclerView.ViewHolder {
            // Inflates the broadcast layout without attaching it.
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(
            R.layout.view_holder_broadcast,
            parent,
            false
        )

            // The holder keeps the fragment so its clicks can reach broadcastHolderTapped.
            return BroadcastViewHolder(view, contentData, broadcastCellContainer)
        }
    }

    /**
     * Binds one broadcast into the cell. A tap on the cell plays normally, and a tap on the audio
     * button plays audio only.
     */
    private class BroadcastViewHolder(itemView: View,
                                      private val contentData: SerializableContentData,
                                      private val container: BroadcastCellContainerFragment):
            RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        private val broadcastTitle = itemView.findViewById<TextView>(R.id.broadcastTitle)
        private val liveLabel = itemView.findViewById<TextView>(R.id.liveLabel)
        private val sectionTitle = itemView.findViewById<TextView>(R.id.sectionTitle)
        private val posterImage = itemView.findViewById<ImageView>(R.id.posterImage)
        private val lockLayout = itemView.findViewById<FrameLayout>(R.id.lockLayout)
        private val lockImage = itemView.findViewById<ImageView>(R.id.lockImage)
        private val audioOnlyButton = itemView.findViewById<ImageButton>(R.id.audioOnlyButton)
        /**
         * This view holds the broadcast id as text. The attach listener reads it to spot the cell
         * for the last loaded broadcast.
         */
        private val broadcastId = itemView.findViewById<TextView>(R.id.broadcastId)
        private val loadingIcon = itemView.findViewById<FrameLayout>(R.id.loadingIcon)
        private val regionLocked = itemView.findViewById<FrameLayout>(R.id.regionLockedIcon)

        /**
         * Setting a broadcast fills every view. Setting null blanks the cell, which is how
         * placeholder rows look.
         */
        var broadcast: BFBroadcast? = null
            set(value) {
                field = value
                value?.let {
                    broadcastId.text = it.id.toString()
                    broadcastTitle.text = it.title

                    // This sets the lock icon first. The assignment near the end of the setter
                    // decides the final lock visibility.
                    when (it.requireLogin) {
                        BFBroadcast.BFRequireLogin.Login -> {
                            lockLayout.visibility = View.VISIBLE
                            lockImage.setImageResource(R.drawable.require_login_lock)
                        }
                        BFBroadcast.BFRequireLogin.PPV -> {
                            lockLayout.visibility = View.VISIBLE
                            lockImage.setImageResource(R.drawable.require_login_lock)
                        }
                        BFBroadcast.BFRequireLogin.No, null -> {
                            lockLayout.visibility = View.GONE
                        }
                    }

                    if (it.isRegionBlocking) {
                        regionLocked.visibility = View.VISIBLE
                    } else {
                        regionLocked.visibility = View.GONE
                    }

                    // The live label shows for both Streaming and Stopped, and is hidden for every
                    // other status.
                    if (it.status == BFBroadcastEnums.Status.Streaming) {
                        liveLabel.visibility = View.VISIBLE
                    } else if (it.status == BFBroadcastEnums.Status.Stopped) {
                        liveLabel.visibility = View.VISIBLE
                    } else {
                        liveLabel.visibility = View.GONE
                    }

                    // The section title comes from the content data's sections, matched by id. If
                    // no section matches, the title is blank.
                    val section = contentData.sections.firstOrNull { section ->
                        section.id == it.sectionId
                    }

                    section?.let {
                        sectionTitle.text = it.title
                    } ?: run {
                        sectionTitle.text = ""
                    }

                    val requestOptions = RequestOptions
                            .placeholderOf(R.drawable.default_broadcast_background)

                    // Glide shows the placeholder drawable until the medium image loads.
                    Glide.with(itemView.context)
                            .load(it.mediumImage)
                            .apply(requestOptions)
                            .into(posterImage)

                    // Overrides the earlier choice: the lock is INVISIBLE only for No, and VISIBLE
                    // for Login, PPV and null.
                    lockLayout.visibility =
                            if (it.requireLogin == BFBroadcast.BFRequireLogin.No) View.INVISIBLE
                            else View.VISIBLE

                } ?: run {
                    // The null branch leaves the region-lock icon unchanged.
                    broadcastId.text = ""
                    broadcastTitle.text = ""
                    liveLabel.visibility = View.INVISIBLE
                    sectionTitle.text = ""
                    posterImage.setImageResource(R.drawable.default_broadcast_background)
                    lockLayout.visibility = View.INVISIBLE
                }
            }

        /**
         * The spinner starts hidden, and a tap shows it until the access check answers.
         */
        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)

            isLoading(false)

            // The audio button passes true for audio-only playback. With no broadcast bound, the
            // tap does nothing.
            audioOnlyButton.setOnClickListener(View.OnClickListener {

                broadcast?.let { broadcast ->
                    container.broadcastHolderTapped(broadcast, this, true)
                }

            })
        }

        /**
         * A tap on an empty placeholder cell does nothing.
         */
        override fun onClick(v: View) {
            broadcast?.let {
                container.broadcastHolderTapped(it, this, false)
            }
        }

        /**
         * Only for the application id "com.brivaza.bft" does a long press show the broadcast
         * description and consume the event. Otherwise it returns false.
         */
        override fun onLongClick(v: View): Boolean {

            if (BuildConfig.APPLICATION_ID == "com.brivaza.bft") {
                broadcast?.let {
                    BFApplication.showAlert(container.parentFragmentManager, "Dev Options", it.description ?: "No description available")
                }

                return true
            }

            return false
        }

        /*
        * PUBLIC
        * */

        fun isLoading(value: Boolean) {
            // Hidden with GONE, so the spinner takes no space when not loading.
            loadingIcon.visibility = if (value) View.VISIBLE else View.GONE
        }

    }

    /**
     * Header cell that shows the formatted date label.
     */
    private class CellSectionHeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val headerTitle = itemView.findViewById<TextView>(R.id.headerTitle)

        var header: CellSectionHeader? = null
            set(value) {
                // Null leaves the previous label on screen.
                field = value
                field?.let {
                    headerTitle.text = it.label
                }
            }
    }

    /**
     * Starts the next page load when the cell for the last loaded broadcast is attached, meaning
     * the list has scrolled to the end of the loaded rows.
     */
    private class BroadcastCellAttachListener(private val broadcastCellContainer: BroadcastCellContainerFragment,
                                              private val broadcastViewModel: BroadcastViewModel,
                                              private val broadcastFilter: () -> BroadcastFilterModel,
                                              private val broadcastSearchParams: BFBroadcastSearch):
            RecyclerView.OnChildAttachStateChangeListener {

        /**
         * Runs for every attached child. Headers and placeholders fail the id check, so only the
         * real last cell triggers a load.
         */
        override fun onChildViewAttachedToWindow(view: View) {

            if (broadcastCellContainer.items.size > 0) {

                // updateItems always ends the list with a broadcast, so the cast holds whenever
                // items is not empty.
                val lastBroadcast: BFBroadcast? = broadcastCellContainer.items.last() as BFBroadcast?

                if (isLastSelectedBroadcast(lastBroadcast, view)) {
                    // Page loads use the filter as it is now, so they match the latest refresh.
                    broadcastViewModel.loadMoreBroadcasts(broadcastFilter(), broadcastSearchParams)
                }
            }
        }

        /**
         * Detaching a cell needs no action.
         */
        override fun onChildViewDetachedFromWindow(view: View) {}

        /*
        * PRIVATE
        * */

        private fun isLastSelectedBroadcast(lastBroadcast: BFBroadcast?, view: View): Boolean {
            // Headers have no broadcastId view, and placeholders have empty text, so both return
            // false before the text is parsed as a number.
            return if (lastBroadcast != null) {
                val textView = view.findViewById<TextView>(R.id.broadcastId)

                textView != null && textView.text.isNotEmpty() && textView.text.toString().toLong() == lastBroadcast.id
            } else false

        }

    }
}
