/*
 * Builds a content screen from cached content data: a themed header, an optional live player and a
 * row area with a footer of tabs, one tab per row. onCreate loads the data, onCreateView sets up
 * the menu and back buttons, onViewCreated calls configureUI to build the header, player and rows,
 * and onResume and onConfigurationChanged call updateContentUI to lay out for the current
 * orientation. Each row that gets a child fragment in cellContainers also gets one footer radio
 * button in the same order, so a button's index in the footer is the index of its fragment. The
 * live player is looked up once and then paused, resumed and destroyed along with this fragment's
 * lifecycle.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.models.appconfig.BFLayout
import com.brivaza.bfsdk.models.appconfig.BFLiveLinear
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.BFSimulatedLive
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.FullscreenListener
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory

import kotlinx.coroutines.isActive
import com.brivaza.bfcommon.VIEW_MODEL_KEY

class ContentContainerFragment : Fragment() {

    companion object {
        /**
         * Static hook that other code can call to pause live playback. It starts as a no-op and
         * each onStart replaces it with a lambda that pauses this instance's player, so it always
         * points at the fragment started most recently.
         */
        var onExitContainerWithLiveLinear: () -> Unit = {}
    }

    /**
     * Set only in onCreate; every later lifecycle method reads it, so the arguments must carry a
     * key that resolves in the view-model cache.
     */
    private lateinit var contentData: SerializableContentData
    /**
     * Index shared by cellContainers and the footer's children; it persists across pause and
     * resume so onResume can restore the same tab.
     */
    private var selectedTabIndex = 0
    /**
     * Filled in row order by configureUI, at most one entry per row, kept parallel to the footer
     * radio buttons.
     */
    private val cellContainers = arrayListOf<CellContainerFragment>()
    /**
     * Found in the livePlayer child container for live linear and simulated live layouts; it stays
     * null for other layout types, so every use is null-safe.
     */
    private var liveLinearPlayer: BFPlayer? = null
    private var isBackButtonVisible = false
    private var hasLoadedFromStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key arrives as a serialized string; if it is missing or deserializes to null, the
        // method returns and contentData stays unset.
        val key = (requireArguments().getString(VIEW_MODEL_KEY)?.let {
            BFSerializable.deserialize<ContentViewModelKey>(it)
        }) ?: return
        contentData = ContentViewModelFactory.getCachedDataFromKey(requireContext(), key) ?: return
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Decides which of the menu and back buttons is shown and whether the left drawer can be
        // swiped open.
        isBackButtonVisible = requireArguments().getBoolean("isBackButtonVisible", false)

        val view = inflater.inflate(R.layout.fragment_content_container, container, false)

        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.ContentContainer)

        // Hamburger menu navigation
        view.findViewById<ImageButton>(R.id.menuButton).apply {
            setOnClickListener {
                if (BFApplication.navigationLocked) return@setOnClickListener
                parentActivity.toggleLeftDrawer()
            }
            // With a back button the screen is a pushed page, so the menu button is hidden and the
            // left drawer cannot be swiped open; otherwise the back button is hidden and swiping
            // is unlocked.
            isBackButtonVisible.let {
                if (it) {
                    visibility = View.GONE
                    parentActivity.lockLeftDrawerSwipe()
                }
            }
        }

        view.findViewById<ImageButton>(R.id.backButton).apply {
            setOnClickListener {
                if (BFApplication.navigationLocked) return@setOnClickListener
                BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Back)
                parentActivity.popContent()
            }
            if (!isBackButtonVisible) {
                visibility = View.GONE
                parentActivity.unlockLeftDrawerSwipe()
            }
        }

        // The right drawer starts locked; updateContentUI unlocks it only for live layouts in
        // portrait.
        parentActivity.lockRightDrawerSwipe()

        return view
    }

    /**
     * Runs when the configuration changes without the fragment being recreated; any orientation
     * other than portrait, including undefined, is laid out as landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> updateContentUI(contentData, isPortrait = true)
            else -> updateContentUI(contentData, isPortrait = false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureUI(contentData, view)
        // The main screen opens once per app start: one more process towards the rating prompt.
        if (!isBackButtonVisible && savedInstanceState == null) RateItDialogFragment.incrementAppReviewProcessCount(requireContext(), parentFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // The lambda captures this instance, so the companion hook pauses the player of whichever
        // container last reached onStart.
        onExitContainerWithLiveLinear = {
            stopLiveLinear()
        }
        liveLinearPlayer?.onStart()
        // Requests fine location each time the fragment starts while the permission is still
        // denied.
        checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 0)
    }

    override fun onResume() {
        super.onResume()
        // Points the shared client at this content's domain on every resume, since a screen pushed
        // on top may have switched it.
        BFApplication.setClientWithDomain(contentData.domain)

        // Rotations 0 and 180 count as portrait, 90 and 270 as landscape.
        val isPortrait =
            activity?.windowManager?.defaultDisplay?.rotation == Surface.ROTATION_0 ||
                    activity?.windowManager?.defaultDisplay?.rotation == Surface.ROTATION_180
        liveLinearPlayer?.enableBackgroundPlayback(requireContext())
        liveLinearPlayer?.onResume()
        liveLinearPlayer?.playerControls?.play()
        // Runs after configureUI, so the footer already holds its tabs and they can be sized here.
        updateContentUI(contentData, isPortrait)

        if (contentData.layout.rows.isNotEmpty()) {
            val selectedIndex = selectedTabIndex
            val footer = requireView().findViewById<RadioGroup>(R.id.footer)
            // Guards against a stale index when the footer has fewer tabs than selectedTabIndex,
            // such as when no rows are shown.
            if (selectedIndex < footer.childCount) {
                val radioButton = footer.getChildAt(selectedTabIndex) as RadioButton
                // highlight the selected tab
                radioButton.setTextColor(contentData.primaryThemeColor)
                radioButton.setBackgroundColor(Color.WHITE)
                cellContainers.forEach { it.sendViewToRear() }
                val index = footer.indexOfChild(radioButton)
                // The footer index equals the container index because buttons and containers are
                // added together in the same order.
                cellContainers[index].sendViewToFront()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused on both pause and stop; onResume starts it again.
        stopLiveLinear()
    }

    override fun onStop() {
        super.onStop()
        stopLiveLinear()
    }

    override fun onDestroy() {
        super.onDestroy()
        liveLinearPlayer?.onDestroy()
    }

    private fun stopLiveLinear() {
        liveLinearPlayer?.playerControls?.pause()
    }

    /**
     * Reverses the enableBackgroundPlayback call made in onResume.
     */
    fun disableLiveLinearPlayer() {
        liveLinearPlayer?.disableBackgroundPlayback(requireContext())
    }

    private fun configureLivePlayer(liveLinear: BFLiveLinear?) {

        val liveLinearParams = liveLinear ?: return

        // Reads the player fragment already placed in the livePlayer container; if that fragment
        // is not a BFPlayer, the player stays null and the later calls do nothing.
        childFragmentManager
            .findFragmentById(requireView().findViewById<FragmentContainerView>(R.id.livePlayer).id)
            .let {
                liveLinearPlayer = it as? BFPlayer
            }

        // Asks for the orientation opposite to the current rotation: rotation 0 or 180 requests
        // landscape, 90 or 270 requests portrait.
        liveLinearPlayer?.addFullscreenListener(object : FullscreenListener() {
            override fun onFullscreen() {
                val isPortrait =
                    activity?.windowManager?.defaultDisplay?.rotation == Surface.ROTATION_0 ||
                            activity?.windowManager?.defaultDisplay?.rotation == Surface.ROTATION_180
                if (isPortrait) {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        })

        // Asks for a single broadcast (page 1, one per page) matching the proxy broadcast id
        // within the proxy site.
        val request = BroadcastRequest(
            null, null,
            siteIds = arrayListOf(liveLinearParams.proxyBroadcastSiteId),
            null, null, null, null,
            id = liveLinearParams.proxyBroadcastId,
            null, null, null, null, null, null,
            true,
            page = 1, perPage = 1
        )

        val callback = object : Callback<BroadcastResponse, APIError> {
            override fun onSuccess(result: BroadcastResponse) {

                // The callback can arrive after the fragment is gone, so work is only scheduled
                // while the lifecycle scope is alive, and launchWhenResumed then waits until the
                // fragment is resumed.
                if (lifecycleScope.isActive) {

                    lifecycleScope.launchWhenResumed {

                        if (parentFragmentManager.isStateSaved || parentFragmentManager.isDestroyed) {
                            return@launchWhenResumed
                        }

                        // An empty result starts nothing and shows no alert; otherwise only the
                        // first broadcast is used, played from the configured source URL with
                        // video.
                        if (result.broadcasts.isNotEmpty()) {
                            liveLinearPlayer?.startBroadcastWhenReady(
                                broadcast = result.broadcasts.first(),
                                context = requireContext(),
                                signingKey = "YOUR_POLICY_KEY",
                                overrideUrl = liveLinearParams.srcUrl,
                                withVideo = true
                            )
                        }

                    }
                }
            }

            override fun onFailure(t: APIError) {
                // Showing an alert dialog after state is saved, or once the fragment has left its
                // manager, would throw, so the failure is dropped silently in those cases.
                if (!isAdded || parentFragmentManager.isStateSaved || parentFragmentManager.isDestroyed) {
                    return
                }

                BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadLiveLinear)
            }
        }

        // The fetch is tied to this content's domain rather than whatever domain the shared client
        // currently holds.
        BFApplication.getClientAPIInstance(requireContext()).fetchBroadcasts(
            request = request, callback = callback, inDomain = contentData.domain
        )
    }

    // Simulated live names no broadcast to fetch: it takes the player in the livePlayer container,
    // as live linear does, and starts nothing.
    private fun configureLivePlayer(simulatedLive: BFSimulatedLive?) {
        simulatedLive ?: return
        liveLinearPlayer = childFragmentManager.findFragmentById(R.id.livePlayer) as? BFPlayer
    }

    private fun configureUI(contentData: SerializableContentData, containerView: View) {

        // Sets the shared domain before any header, search or row setup that depends on it.
        BFApplication.setDomainFrom(contentData = contentData)

        // Header updates
        containerView.findViewById<View>(R.id.statusBar).also { statusBar ->
            statusBar.setBackgroundColor(contentData.primaryThemeColor)
            // The height is written into the existing params object before the first layout, so it
            // applies when the view is first measured.
            val params = statusBar.layoutParams
            params.height =
                BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)
        }

        containerView.findViewById<LinearLayout>(R.id.header).apply {
            setBackgroundColor(contentData.primaryThemeColor)
        }

        containerView.findViewById<TextView>(R.id.headerTitle).apply {
            text = contentData.layout.mobileTitle
        }

        // Default search shown when no row supplies its own settings.
        var search = BFSearch(
            title = "Search",
            description = "Find your favorite broadcasts with search!"
        )

        containerView.findViewById<ImageButton>(R.id.searchButton).apply {
            // The listener reads search when it runs, not when it is set, so it sees the value
            // reassigned by the row loop below.
            setOnClickListener {
                if (BFApplication.navigationLocked) return@setOnClickListener
                stopLiveLinear()
                BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Search)
                val searchBundle =
                    ConstructFragmentBundle.forSearch(search, contentData.key)
                val info = ConstructFragmentBundle.forInfo("Information", search.description)
                val emptyBundle = ConstructFragmentBundle.forEmpty()
                // Pushes a page built from three bundles: an empty one, the search screen for this
                // content key, and an information page carrying the search description.
                parentActivity.pushContent(emptyBundle, searchBundle, info)
            }
        }

        // Use the last search settings provided by a row, if any.
        contentData.layout.rows.forEach { row ->
            row.settingsParams?.search?.let {
                search = it
            }
        }

        // Must run after the view exists, because the player lookup calls requireView; other
        // layout types get no player.
        when (contentData.layout.type) {
            BFLayout.Type.LiveLinear -> configureLivePlayer(contentData.layout.liveLinearParams)
            BFLayout.Type.SimulatedLive -> configureLivePlayer(contentData.layout.simulatedLiveParams)
            else -> {}
        }

        containerView.findViewById<FrameLayout>(R.id.rowContainer).apply {
            setBackgroundColor(contentData.secondaryThemeColor)
        }

        // footer updates
        val footerContainer = containerView.findViewById<RadioGroup>(R.id.footer).apply {
            setBackgroundColor(contentData.primaryThemeColor)
        }

        val fragmentManager = childFragmentManager
        // All row fragments are added in one transaction and committed after the loop.
        val fragmentTransaction = fragmentManager.beginTransaction()

        // A row whose type has no branch, or whose params for its type are null, returns from this
        // iteration before its radio button is created, so it gets neither a fragment nor a tab.
        contentData.layout.rows.forEach { row ->

            when (row.type) {

                BFRow.Type.Broadcast -> {
                    row.broadcastSearchParams?.let {
                        val fragment = BroadcastCellContainerFragment()
                        val bundle = ConstructFragmentBundle.forBroadcastCellContainer(
                            contentViewModelKey = contentData.key,
                            broadcastSearchParams = it,
                            secondaryThemeColor = contentData.secondaryThemeColor
                        )
                        fragment.arguments = bundle
                        cellContainers.add(fragment)
                        fragmentTransaction.add(R.id.rowContainer, fragment)
                    } ?: return@forEach
                }

                BFRow.Type.Site -> {
                    row.siteSearchParams?.let {
                        val fragment = SiteCellContainerFragment()
                        val bundle = ConstructFragmentBundle.forSiteCellContainer(
                            contentViewModelKey = contentData.key,
                            siteParams = it,
                            secondaryThemeColor = contentData.secondaryThemeColor
                        )
                        fragment.arguments = bundle
                        cellContainers.add(fragment)
                        fragmentTransaction.add(R.id.rowContainer, fragment)
                    } ?: return@forEach
                }

                BFRow.Type.EmbeddedApp -> {
                    row.embeddedAppParams?.let {
                        val fragment = EmbeddedAppCellContainerFragment()
                        val bundle = ConstructFragmentBundle.forEmbedAppsCellContainer(
                            contentViewModelKey = contentData.key,
                            embedAppParams = it,
                            secondaryThemeColor = contentData.secondaryThemeColor,
                        )
                        fragment.arguments = bundle
                        cellContainers.add(fragment)
                        fragmentTransaction.add(R.id.rowContainer, fragment)
                    } ?: return@forEach
                }

                BFRow.Type.News -> {
                    row.newsParams?.let {
                        val fragment = NewsCellContainerFragment()
                        val bundle = ConstructFragmentBundle.forNewsCellContainer(
                            contentViewModelKey = contentData.key,
                            news = it,
                            secondaryThemeColor = contentData.secondaryThemeColor,
                        )
                        fragment.arguments = bundle
                        cellContainers.add(fragment)
                        fragmentTransaction.add(R.id.rowContainer, fragment)
                    } ?: return@forEach
                }

                BFRow.Type.VideoSourceSchedule -> {
                    row.videoSourceScheduleSearchParams?.let {
                        val fragment = VideoSourceScheduleCellContainerFragment()
                        val bundle = ConstructFragmentBundle.forVSSCellContainer(
                            contentViewModelKey = contentData.key,
                            vssSearchParams = it,
                            secondaryThemeColor = contentData.secondaryThemeColor
                        )
                        fragment.arguments = bundle
                        cellContainers.add(fragment)
                        fragmentTransaction.add(R.id.rowContainer, fragment)
                    } ?: return@forEach
                }

                else -> {
                    return@forEach
                }
            }

            // The tab label is the mobile title, or the row title when the mobile title is null or
            // empty.
            val radioButton = RadioButton(activity).apply {
                if (row.mobileTitle.isNullOrEmpty()) {
                    text = row.title
                } else {
                    text = row.mobileTitle
                }
                gravity = Gravity.CENTER
                // Removing the radio circle makes the button look like a plain tab.
                this.buttonDrawable = null
            }

            // Resets every tab to white text on the primary color, then marks the tapped one with
            // primary text on white.
            radioButton.setOnClickListener {
                if (BFApplication.navigationLocked) return@setOnClickListener
                if (footerContainer.childCount > 0) {
                    for (i in 0 until footerContainer.childCount) {
                        val currentRadioButton =
                            footerContainer.getChildAt(i) as RadioButton

                        currentRadioButton.apply {
                            setTextColor(Color.WHITE)
                            setBackgroundColor(contentData.primaryThemeColor)
                        }
                    }
                }
                it as RadioButton
                it.setTextColor(contentData.primaryThemeColor)
                it.setBackgroundColor(Color.WHITE)
                // Every container is hidden and flattened to elevation 0 before the tapped one is
                // shown.
                cellContainers.forEach {
                    it.view?.visibility = View.INVISIBLE
                    it.view?.elevation = 0f
                    cellContainers[selectedTabIndex].sendViewToRear()
                }
                // The tapped button's footer position becomes the new index, which is also its
                // container's index.
                selectedTabIndex = footerContainer.indexOfChild(it)
                cellContainers[selectedTabIndex].view?.visibility = View.VISIBLE
                cellContainers[selectedTabIndex].sendViewToFront()
            }

            footerContainer.addView(radioButton)

        }

        // The commit is scheduled rather than run at once, so the child fragments have no views
        // yet when this method returns.
        fragmentTransaction.commit()

        // Waits until resumed, when the committed children have their views, then hides all of
        // them and shows the first.
        lifecycleScope.launchWhenResumed {

            cellContainers.forEach {
                it.view?.let { view ->
                    view.visibility = View.INVISIBLE
                }
            }

            // When no row produced a container there is nothing to show.
            cellContainers.firstOrNull()?.view?.let { view ->
                view.visibility = View.VISIBLE
            }
        }

        // A footer with one tab or none cannot switch anything, so it is hidden; with three rows
        // shown, it stays visible.
        if (footerContainer.childCount <= 1) {
            footerContainer.visibility = View.GONE
        }

    }

    private fun updateContentUI(contentData: SerializableContentData, isPortrait: Boolean) {

        // Needs the fragment's view, so this only runs after onCreateView has returned.
        val containerView = requireView()

        // Only live layouts change with orientation; other layouts skip straight to sizing the
        // tabs.
        if (contentData.layout.type == BFLayout.Type.LiveLinear ||
            contentData.layout.type == BFLayout.Type.SimulatedLive
        ) {
            if (isPortrait) {
                containerView.findViewById<View>(R.id.statusBar).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.header).visibility = View.VISIBLE
                containerView.findViewById<FrameLayout>(R.id.rowContainer).visibility =
                    View.VISIBLE
                // Real metrics cover the full physical display, so the player height follows the
                // true screen width.
                val realMetrics = DisplayMetrics()
                activity?.windowManager?.defaultDisplay?.getRealMetrics(realMetrics)
                // 16:9 player height for the full screen width
                containerView.findViewById<FrameLayout>(R.id.playerContainer).layoutParams.height =
                    realMetrics.widthPixels * 9 / 16
                updateSystemUI(shouldHide = false)
                // The left drawer stays locked on pushed pages, which show a back button.
                if (!isBackButtonVisible) {
                    parentActivity.unlockLeftDrawerSwipe()
                }
                parentActivity.unlockRightDrawerSwipe()

            } else {
                // Landscape gives the whole screen to the player: status bar, header and rows are
                // removed from layout and the player container fills its parent.
                containerView.findViewById<View>(R.id.statusBar).visibility = View.GONE
                containerView.findViewById<LinearLayout>(R.id.header).visibility = View.GONE
                containerView.findViewById<FrameLayout>(R.id.rowContainer).visibility =
                    View.GONE
                containerView.findViewById<FrameLayout>(R.id.playerContainer).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
                updateSystemUI(shouldHide = true)

                // Open drawers are closed and swiping is locked so they cannot cover the
                // full-screen player.
                if (parentActivity.isLeftDrawerOpen()) {
                    parentActivity.toggleLeftDrawer()
                }

                if (parentActivity.isRightDrawerOpen()) {
                    parentActivity.toggleRightDrawer()
                }

                if (!isBackButtonVisible) {
                    parentActivity.lockLeftDrawerSwipe()
                }
                parentActivity.lockRightDrawerSwipe()
            }
        }


        val display = activity?.windowManager?.defaultDisplay

        val size = Point()
        display?.getSize(size)

        val screenWidth: Int = size.x

        // Divides the screen width evenly among footer tabs. With a 1080 px wide screen and 3
        // tabs, each tab is 360 px. With no tabs the divisor is kept at one and no tab is sized.
        val tabSize = screenWidth / containerView.findViewById<RadioGroup>(R.id.footer).childCount.coerceAtLeast(1)
        val count = containerView.findViewById<RadioGroup>(R.id.footer).childCount
        for (i in 0 until count) {
            val child: View =
                containerView.findViewById<RadioGroup>(R.id.footer).getChildAt(i)
            // Each tab gets new LinearLayout params, which suits the footer since RadioGroup is a
            // LinearLayout.
            child.layoutParams = LinearLayout.LayoutParams(tabSize, LinearLayout.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Hiding sets immersive sticky flags so both system bars stay hidden and come back only
     * briefly after a swipe; showing resets the flags to layout-stable alone, clearing the rest.
     */
    private fun updateSystemUI(shouldHide: Boolean) {
        val decorView = activity?.window?.decorView
        if (shouldHide) {
            decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * Checks the permission and, only when it is denied, asks for it through the host activity
     * with the given request code, so the result is delivered to the activity.
     */
    private fun checkPermission(
        permission: String,
        requestCode: Int
    ) {
        val status = ContextCompat.checkSelfPermission(requireContext(), permission)
        if (status == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), requestCode)
        }
    }

}
