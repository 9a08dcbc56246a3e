/*
 * Shows search results on a themed screen. onCreate decodes a content key from the arguments,
 * looks up the cached content data for it and stores the search filters in fields. onCreateView
 * colours the status bar, header and row container from that data, wires the back button, and then
 * calls loadSearchResults. loadSearchResults picks a broadcast or a site cell container by search
 * type, passes the filters to it, and places it in rowContainer.
 */
package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory

import java.util.Date

import kotlinx.serialization.decodeFromString
import com.brivaza.bfcommon.SEARCH_AFTER_DATE_KEY
import com.brivaza.bfcommon.SEARCH_BEFORE_DATE_KEY
import com.brivaza.bfcommon.SEARCH_SECTION_ID_KEY
import com.brivaza.bfcommon.SEARCH_TITLE_KEY
import com.brivaza.bfcommon.SEARCH_TYPE_KEY
import com.brivaza.bfcommon.VIEW_MODEL_KEY

class SearchResultsFragment : Fragment() {
    private lateinit var contentData: SerializableContentData
    private var selectedSearchType: Int = 0
    private lateinit var searchedTitle: String
    private var searchedSectionId: Long = 0L
    private var searchedAfterDate: Long = 0L
    /**
     * Stays 0, so a stored date of 0 means "no date". Both date reads fall back to it, and
     * loadSearchResults sets a date filter only when the value differs. For example, with no
     * SEARCH_AFTER_DATE_KEY argument the read gives 0 and filteredAfterDate is left unset.
     */
    private var defaultDate: Long = 0L
    private var searchedBeforeDate: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here leaves contentData and all search fields at their defaults; onCreateView
        // checks contentData before reading any of them.
        val viewModelKey = requireArguments().getString(VIEW_MODEL_KEY)?.let {
            BFSerializable.serializer.decodeFromString<ContentViewModelKey?>(it)
        } ?: return
        // A null from the cache lookup also returns early, before the search fields are read.
        contentData = ContentViewModelFactory.getCachedDataFromKey(requireContext(), viewModelKey) ?: return
        selectedSearchType = requireArguments().getInt(SEARCH_TYPE_KEY)
        searchedTitle  = requireArguments().getString(SEARCH_TITLE_KEY)!!
        searchedSectionId  = requireArguments().getLong(SEARCH_SECTION_ID_KEY)
        searchedAfterDate  = requireArguments().getLong(SEARCH_AFTER_DATE_KEY, defaultDate)
        searchedBeforeDate  = requireArguments().getLong(SEARCH_BEFORE_DATE_KEY, defaultDate)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search_results, container, false)
        // Without cached data for the key (the cache was reset) the bare layout is returned.
        if (!::contentData.isInitialized) return view

        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(contentData.primaryThemeColor)
        val lp = statusBar.layoutParams
        // Changes the height on the view's existing layout params object, so the coloured bar
        // matches the system status bar height.
        lp.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)

        val header = view.findViewById<LinearLayout>(R.id.header)
        header.setBackgroundColor(contentData.primaryThemeColor)

        val backBtn = view.findViewById<ImageButton>(R.id.backButton)
        backBtn.setOnClickListener {
            // If navigation is locked do nothing
            if (BFApplication.navigationLocked) {
                return@setOnClickListener
            }

            parentActivity.popContent()
        }

        // Both side drawers stop opening by swipe once this view is built.
        parentActivity.lockLeftDrawerSwipe()
        parentActivity.lockRightDrawerSwipe()

        val rowContainer = view.findViewById<FrameLayout>(R.id.rowContainer)
        rowContainer.setBackgroundColor(contentData.secondaryThemeColor)

        // Runs on every onCreateView; the replace drops the child an earlier view left in
        // rowContainer.
        loadSearchResults(selectedSearchType, searchedTitle, searchedSectionId, searchedAfterDate, searchedBeforeDate)

        return view
    }

    private fun loadSearchResults(selectedSearchType: Int?,
                                  searchedTitle: String,
                                  searchedSectionId: Long,
                                  searchedAfterDate: Long,
                                  searchedBeforeDate: Long) {
        val cellContainerFragment: CellContainerFragment
        // Type 0 selects broadcast search; any other value, including null, uses site search. For
        // example, type 2 builds a SiteCellContainerFragment.
        when (selectedSearchType) {
            0 -> {
                // Uses the first row that carries broadcast params. With none, the method returns
                // without adding a child, so rowContainer stays empty.
                val broadcastSearchParams = contentData.layout.rows.firstOrNull { it.broadcastSearchParams != null }?.broadcastSearchParams ?: return
                val arguments = ConstructFragmentBundle.forBroadcastCellContainer(contentData.key, broadcastSearchParams, contentData.secondaryThemeColor)
                cellContainerFragment = BroadcastCellContainerFragment().apply {
                    this.arguments = arguments
                }
            }
            else -> {
                // Uses the first row with site params; with none, the method returns the same way
                // as in the broadcast case.
                val siteSearchParams = contentData.layout.rows.firstOrNull { it.siteSearchParams != null }?.siteSearchParams ?: return
                val arguments = ConstructFragmentBundle.forSiteCellContainer(contentData.key, siteSearchParams, contentData.secondaryThemeColor)
                cellContainerFragment = SiteCellContainerFragment().apply {
                    this.arguments = arguments
                }
            }
        }

        // The filters are set on the instance before the transaction, so they are in place when
        // the child builds its content.
        cellContainerFragment.filteredTitle = searchedTitle
        cellContainerFragment.filteredSectionId = searchedSectionId
        if (searchedAfterDate != defaultDate) {
            cellContainerFragment.filteredAfterDate = Date(searchedAfterDate)
        }
        if (searchedBeforeDate != defaultDate) {
            cellContainerFragment.filteredBeforeDate = Date(searchedBeforeDate)
        }


        // commitNow runs the replace synchronously, so the child is attached before onCreateView
        // returns the view.
        childFragmentManager.beginTransaction()
            .replace(R.id.rowContainer, cellContainerFragment)
            .commitNow()
    }
}
