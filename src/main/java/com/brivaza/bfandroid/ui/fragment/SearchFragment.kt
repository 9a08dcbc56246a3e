/*
 * Builds a search form from cached content data and a search description passed as fragment
 * arguments, then asks the content view model factory to prepare search data and pushes a results
 * screen when that succeeds. onCreate decodes the view model key and loads the cached data, and
 * onCreateView wires the header and form only when that data and the search argument are both
 * present. The form's state lives in selectedSearchType, selectedSection, afterDate and
 * beforeDate. Click listeners and picker callbacks write these fields, and sendToSearchResult
 * reads them. Most controls ignore taps while a drawer is open, and the screen is held in portrait
 * from onResume until onPause.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.BFDatePickerDialog
import com.brivaza.bfcommon.BFDatePickerOnDateSetListener
import com.brivaza.bfcommon.BFSectionPickerDialog
import com.brivaza.bfcommon.BFSectionPickerOnSectionSetListener
import com.brivaza.bfcommon.BootStrapConfig
import com.brivaza.bfcommon.DEV_CACHE_RESET_KEY
import com.brivaza.bfcommon.DEV_DEBUG_UI_KEY
import com.brivaza.bfcommon.DEV_SUPPORT_KEY
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFLabels
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelError
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.ceil

import kotlinx.serialization.decodeFromString
import com.brivaza.bfcommon.SEARCH_KEY
import com.brivaza.bfcommon.VIEW_MODEL_KEY

class SearchFragment: Fragment() {

    /**
     * Set only when onCreate decodes the key and finds cached data; onCreateView checks
     * isInitialized before any use.
     */
    private lateinit var contentData: SerializableContentData
    /**
     * Both sections are assigned in onCreateView; the listeners that read them can only run after
     * that.
     */
    private lateinit var selectedSection: BFSection
    private lateinit var allSection: BFSection
    /**
     * 0 means broadcast search and 1 means site search; the value goes unchanged into the results
     * bundle.
     */
    private var selectedSearchType = 0
    /**
     * Both dates stay null until the user picks one, and null is passed to the results screen as
     * no bound.
     */
    private var afterDate: Date? = null
    private var beforeDate: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the key argument is missing or cannot be decoded, or its data is no longer cached,
        // contentData stays uninitialised and onCreateView returns the bare layout.
        val contentViewModelKey: ContentViewModelKey = requireArguments().getString(VIEW_MODEL_KEY)
            ?.let { BFSerializable.serializer.decodeFromString<ContentViewModelKey?>(it) } ?: return

        // On a cache miss contentData stays uninitialised, with the same outcome as a missing key.
        contentData = ContentViewModelFactory.getCachedDataFromKey(requireContext(), contentViewModelKey) ?: return
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =  inflater.inflate(R.layout.fragment_search, container, false)
        // Without content data the plain layout is shown, with no theme colour and no listeners.
        if (!::contentData.isInitialized) return view

        // Without a decodable search argument the layout is also returned bare, before the
        // background colour is set.
        val search: BFSearch = requireArguments().getString(SEARCH_KEY)
            ?.let { BFSerializable.serializer.decodeFromString<BFSearch?>(it) } ?: return view

        view.setBackgroundColor(contentData.primaryThemeColor)

        // Synthetic section with id 0 that stands for every section; with sectionLabelPlural
        // "Sections" its title is "All Sections".
        allSection = BFSection(0L, "All ${contentData.appConfig.labels.sectionLabelPlural}")
        selectedSection = allSection

        configureHeader(view, contentData.primaryThemeColor, search)
        configureSearchButtons(view, contentData.secondaryThemeColor, contentData.appConfig.labels, contentData.appConfig, search)

        return view
    }

    override fun onResume() {
        super.onResume()

        // Portrait is forced while the fragment is resumed, and onPause hands orientation back to
        // the system.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val size = Point()
        activity?.windowManager?.defaultDisplay?.getSize(size)
        // The smaller screen side is used, so the width is the same in either orientation. At
        // 1080x1920 px and density 2.625, dpToPx(80.0) is 210, so each button gets (1080 - 210) /
        // 2 = 435 px.
        val radioButtonWidth = (minOf(size.x, size.y) - dpToPx(80.0)) / 2
        // RadioGroup extends LinearLayout, so LinearLayout params fit these children; the height
        // follows the group.
        view?.findViewById<RadioButton>(R.id.broadcastRadioButton)!!.layoutParams =
            LinearLayout.LayoutParams(radioButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        view?.findViewById<RadioButton>(R.id.siteRadioButton)!!.layoutParams =
            LinearLayout.LayoutParams(radioButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onPause() {
        super.onPause()

        // Clears the portrait lock set in onResume so other screens can rotate again.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    private fun configureHeader(view: View, primaryThemeColor: Int, search: BFSearch) {
        // A safe cast: if the host is not a ParentActivity, the back and info taps do nothing
        // beyond sending analytics.
        val parentActivity = activity as? ParentActivity

        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(primaryThemeColor)
        val statusBarLayoutParams = statusBar.layoutParams
        // Mutates the existing params object so the coloured status bar strip matches the system
        // status bar height.
        statusBarLayoutParams.height =
            BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)

        view.findViewById<LinearLayout>(R.id.header).setBackgroundColor(primaryThemeColor)
        view.findViewById<TextView>(R.id.headerTitle).text = search.title
        view.findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            // While navigation is locked, the tap is dropped before the analytics event is sent.
            if (BFApplication.navigationLocked) return@setOnClickListener

            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Back)
            parentActivity?.popContent()
        }
        // Called once while the header is built; nothing in this class unlocks the left drawer
        // swipe again.
        parentActivity?.lockLeftDrawerSwipe()
        view.findViewById<ImageButton>(R.id.infoButton).setOnClickListener{
            if (BFApplication.navigationLocked) return@setOnClickListener

            parentActivity?.toggleRightDrawer()
        }
    }

    private fun configureSearchButtons(view: View, secondaryThemeColor: Int, labels: BFLabels, appConfig: BFAppConfig, search: BFSearch) {
        val searchTypeRadioGroup = view.findViewById<RadioGroup>(R.id.searchTypeRadioGroup)
        // INVISIBLE keeps the group's space in the layout, so the fields below do not move up.
        if (!search.shouldShowSites)
            searchTypeRadioGroup.visibility = View.INVISIBLE

        val broadcastRadioButton = view.findViewById<RadioButton>(R.id.broadcastRadioButton)
        // These starting colours show broadcast as selected (white background, theme text), which
        // matches selectedSearchType 0.
        broadcastRadioButton.text = labels.broadcastLabelPlural
        broadcastRadioButton.setTextColor(secondaryThemeColor)
        broadcastRadioButton.setBackgroundColor(Color.WHITE)
        broadcastRadioButton.setOnClickListener {
            if (isFunctionalLock()) return@setOnClickListener

            // Swaps the colour scheme so site looks unselected and shows the section and date
            // buttons again.
            view.findViewById<RadioButton>(R.id.siteRadioButton).setTextColor(Color.WHITE)
            view.findViewById<RadioButton>(R.id.siteRadioButton).setBackgroundColor(secondaryThemeColor)
            broadcastRadioButton.setTextColor(secondaryThemeColor)
            broadcastRadioButton.setBackgroundColor(Color.WHITE)
            view.findViewById<Button>(R.id.sectionButton).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.afterButton).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.beforeButton).visibility = View.VISIBLE
            selectedSearchType = 0
        }

        val siteRadioButton = view.findViewById<RadioButton>(R.id.siteRadioButton)
        siteRadioButton.text = labels.siteLabelPlural
        siteRadioButton.setTextColor(Color.WHITE)
        siteRadioButton.setBackgroundColor(secondaryThemeColor)
        siteRadioButton.setOnClickListener {
            if (isFunctionalLock()) return@setOnClickListener

            broadcastRadioButton.setTextColor(Color.WHITE)
            broadcastRadioButton.setBackgroundColor(secondaryThemeColor)
            siteRadioButton.setTextColor(secondaryThemeColor)
            siteRadioButton.setBackgroundColor(Color.WHITE)
            // GONE hides the broadcast-only filters, but the chosen section and dates stay in the
            // fields and are still sent with a site search.
            view.findViewById<Button>(R.id.sectionButton).visibility = View.GONE
            view.findViewById<Button>(R.id.afterButton).visibility = View.GONE
            view.findViewById<Button>(R.id.beforeButton).visibility = View.GONE
            selectedSearchType = 1
        }

        val titleEdit = view.findViewById<EditText>(R.id.titleEdit)
        // Lowercases the typed text and compares it with the three lowercased developer keys, so
        // matching ignores case. Other text does nothing. Returning true consumes every editor
        // action, so the keyboard action never starts a search.
        titleEdit.setOnEditorActionListener { v, actionId, event ->
            val text = titleEdit.text.toString().lowercase(Locale.ROOT)
            when(text) {
                DEV_DEBUG_UI_KEY.lowercase(Locale.ROOT) -> showDevDebugAlert()
                DEV_CACHE_RESET_KEY.lowercase(Locale.ROOT) -> devResetCache()
                DEV_SUPPORT_KEY.lowercase(Locale.ROOT) -> BFApplication.showSupportAlert(parentFragmentManager)
            }

            return@setOnEditorActionListener true
        }

        val sectionButton = view.findViewById<Button>(R.id.sectionButton)
        sectionButton.text = "Select ${labels.sectionLabelPlural}"
        sectionButton.setOnClickListener{
            if (isFunctionalLock()) return@setOnClickListener

            // The "All" entry is always at index 0, ahead of the cached sections.
            val sections = ArrayList(listOf(allSection))
            sections.addAll(contentData.sections)
            val setSectionListener = BFSectionPickerOnSectionSetListener { section: BFSection ->
                setSelectedSection(section)
            }
            // The picker opens on the current selection. indexOf relies on BFSection equality.
            BFSectionPickerDialog.ShowSectionPicker(requireActivity(), setSectionListener, sections, sections.indexOf(selectedSection), labels.sectionLabel, false)
        }

        val afterButton = view.findViewById<Button>(R.id.afterButton)
        afterButton.setOnClickListener {
            if (isFunctionalLock()) return@setOnClickListener

            // The picker opens on the previously chosen after date, or on today if none has been
            // picked.
            val myCalendar = Calendar.getInstance()
            afterDate?.let {
                myCalendar.time = it
            }

            val year = myCalendar.get(Calendar.YEAR)
            val month = myCalendar.get(Calendar.MONTH)
            val day = myCalendar.get(Calendar.DAY_OF_MONTH)

            val dateSetListener = BFDatePickerOnDateSetListener { _year: Int, _monthOfYear: Int, _dayOfMonth: Int ->
                val calendar: Calendar = Calendar.getInstance()
                // Calendar months are zero-based, like the picker's month value, so they pass
                // straight through. The time of day stays the current clock time from getInstance.
                calendar.set(_year, _monthOfYear, _dayOfMonth)
                setAfterDate(calendar.time)
            }
            BFDatePickerDialog.ShowDatePicker(requireActivity(), dateSetListener, year, month, day)
        }

        val beforeButton = view.findViewById<Button>(R.id.beforeButton)
        beforeButton.setOnClickListener {
            if (isFunctionalLock()) return@setOnClickListener

            // Same flow as the after button, but it reads and writes beforeDate.
            val myCalendar = Calendar.getInstance()
            beforeDate?.let {
                myCalendar.time = it
            }

            val year = myCalendar.get(Calendar.YEAR)
            val month = myCalendar.get(Calendar.MONTH)
            val day = myCalendar.get(Calendar.DAY_OF_MONTH)

            val dateSetListener = BFDatePickerOnDateSetListener { _year: Int, _monthOfYear: Int, _dayOfMonth: Int ->
                val calendar: Calendar = Calendar.getInstance()
                calendar.set(_year, _monthOfYear, _dayOfMonth)
                setBeforeDate(calendar.time)
            }
            BFDatePickerDialog.ShowDatePicker(requireActivity(), dateSetListener, year, month, day)
        }

        val searchButton = view.findViewById<Button>(R.id.searchButton)
        searchButton.setOnClickListener {
            // The search starts only from this button and only when no drawer is open.
            if (isFunctionalLock()) return@setOnClickListener

            sendToSearchResult(titleEdit, search, appConfig)
        }
    }

    /**
     * Starts an asynchronous search data build. Success pushes the results screen with the form
     * state, and failure shows one alert.
     */
    private fun sendToSearchResult(titleEdit: EditText, search: BFSearch, appConfig: BFAppConfig) {
        val callback = object : Callback<SerializableContentData, ContentViewModelError> {
            override fun onFailure(t: ContentViewModelError) {
                try {
                    // Skips the dialog once the fragment manager is destroyed or has saved its
                    // state, when showing it could throw.
                    if (parentFragmentManager.isDestroyed || parentFragmentManager.isStateSaved)
                        return

                    // The same alert is shown for every error type; the when below only adds a log
                    // line naming the type.
                    BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadAppConfig)

                    when(t) {
                        is ContentViewModelError.FailedToConfigure -> {
                            BFLog.warn("BFRowContainer", "FailedToConfigure")
                        }
                        is ContentViewModelError.FailedToConfigureForSearch -> {
                            BFLog.warn("BFRowContainer", "FailedToConfigureForSearch")
                        }
                        is ContentViewModelError.FailedToConfigureForSite -> {
                            BFLog.warn("BFRowContainer", "FailedToConfigureForSite")
                        }
                        is ContentViewModelError.FailedToLoadPlayLists -> {
                            BFLog.warn("BFRowContainer", "FailedToLoadPlayLists")
                        }
                        is ContentViewModelError.FailedToLoadSections -> {
                            BFLog.warn("BFRowContainer", "FailedToLoadSections")
                        }
                        is ContentViewModelError.FailedToLoadSites -> {
                            BFLog.warn("BFRowContainer", "FailedToLoadSites")
                        }
                        is ContentViewModelError.FailedToLoadViewModel -> {
                            BFLog.warn("BFRowContainer", "FailedToLoadViewModel")
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onSuccess(result: SerializableContentData) {
                // The domain is updated from the result before the results screen is pushed.
                BFApplication.setDomainFrom(result)

                // The title and filters are read when the callback runs, not when the button was
                // tapped, so edits made in between are included. Dates go as epoch milliseconds or
                // null, and result.key lets the results screen look up the cached data.
                val searchResultsArgs: Bundle = ConstructFragmentBundle.forSearchResults(titleEdit.text.toString(), selectedSearchType, selectedSection.id, afterDate?.time, beforeDate?.time, result.key)
                // One empty bundle serves as both the first and the third argument of pushContent.
                val slideInFromRightArgs: Bundle = ConstructFragmentBundle.forEmpty()
                val parentActivity = this@SearchFragment.activity as? ParentActivity
                parentActivity?.pushContent(slideInFromRightArgs, searchResultsArgs, slideInFromRightArgs)
            }
        }

        val client: BFClient = BFApplication.getClientAPIInstance(requireContext())
        ContentViewModelFactory.createForSearch(
            requireContext(),
            client,
            search,
            appConfig,
            callback
        )
    }

    /**
     * The picker callback stores the section and shows its title on the button; the view must
     * still exist because of the !!.
     */
    internal fun setSelectedSection(selectedSection: BFSection) {
        this.selectedSection = selectedSection
        val button = view?.findViewById<Button>(R.id.sectionButton)
        button!!.text = this.selectedSection.title
    }

    internal fun setAfterDate(selectedAfterDate: Date) {
        afterDate = selectedAfterDate
        val button = view?.findViewById<Button>(R.id.afterButton)
        // The pattern gives two-digit month, day and year, formatted in the default locale.
        button!!.text = "After ${SimpleDateFormat("MM-dd-yy").format(afterDate)}"
    }

    internal fun setBeforeDate(selectedBeforeDate: Date) {
        beforeDate = selectedBeforeDate
        val button = view?.findViewById<Button>(R.id.beforeButton)
        // Mirrors setAfterDate for the before button and beforeDate.
        button!!.text = "Before ${SimpleDateFormat("MM-dd-yy").format(beforeDate)}"
    }

    /**
     * Multiplies by the display density and rounds up, so 80 dp at density 2.0 gives 160 px and at
     * 1.5 gives 120 px.
     */
    private fun dpToPx(dps: Double): Int {
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        val density = metrics.density
        return ceil((dps * density)).toInt()
    }

    /**
     * Reached only by typing the debug key into the title field. Only the config URL is computed
     * at run time; the rest of the message is fixed text.
     */
    private fun showDevDebugAlert() {
        val title = "Dev Debug UI"
        val message = """
                App Version: 3.3.12 (0)  (72dc2b06)
                App Git Branch: hash
                Flavor: android
                BuildType: release
                SDK Version Code: 208807035011 (2144d499)
                SDK Version Name: 2.0.23
                SDK Git Branch: ()
                App Config URL: ${BootStrapConfig.getAppConfigURL(BootStrapConfig.getConfigType(), BFApplication.applicationContext())}
                """.trimIndent()

        BFApplication.showAlert(parentFragmentManager, title, message)
    }

    private fun devResetCache() {
        // Clears the cache for the current domain, then confirms it with an alert.
        BFCache.reset(requireContext(), BFApplication.domain)

        val title = "Dev options"
        val message = "Cache has been reset"

        BFApplication.showAlert(parentFragmentManager, title, message)
    }
    /**
     * Runs listener if the finger stays down for 3000 ms; ACTION_UP cancels the pending call.
     * Returning true consumes every touch, so the view's ordinary click handling does not run.
     */
    private fun setOnVeryLongClickListener(view: View, listener: () -> Unit) {
        view.setOnTouchListener(object : View.OnTouchListener {
            private val longClickDuration = 3000L // 3 seconds
            private val handler = Handler()

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        handler.postDelayed({
                            listener()
                        }, longClickDuration)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Passing null removes every callback and message pending on this handler.
                        handler.removeCallbacksAndMessages(null)
                    }
                }
                return true
            }
        })
    }

    /**
     * True when either drawer is open. It is false when the host is not a ParentActivity, so the
     * controls then stay active.
     */
    private fun isFunctionalLock(): Boolean {
        val parentActivity = activity as? ParentActivity
        return (parentActivity?.isRightDrawerOpen() == true
                || parentActivity?.isLeftDrawerOpen() == true)
    }
}
