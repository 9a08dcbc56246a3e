/*
 * Shows the sites from cached content data as a list of cells, ordered by the saved search
 * parameters with favored sites first and narrowed by the inherited title filter. onCreate
 * restores the content data and sort parameters from the arguments, onCreateView attaches the
 * adapter, and refresh rebuilds the inherited items list that the adapter reads directly. Tapping
 * a cell logs an analytics event, shows that cell's spinner and builds a content view model for
 * the site, pushing a content container once it succeeds. The heart button stores or removes the
 * site as a favorite for the current domain and reloads the fragment's favorites, which every
 * holder reads.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFSiteSearch
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.models.general.BFSortableEnums
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelError
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

import kotlinx.serialization.decodeFromString
import com.brivaza.bfcommon.SITE_PARAMS_KEY
import com.brivaza.bfcommon.VIEW_MODEL_KEY

class SiteCellContainerFragment : CellContainerFragment() {

    /**
     * Content data restored from the cache in onCreate; refresh reads its sites and labels, and
     * createAndPushSite reads its appConfig.
     */
    private lateinit var contentData: SerializableContentData
    /**
     * Sort direction and field restored in onCreate; refresh reads both lateinit fields, so they
     * must be set before it runs.
     */
    private lateinit var siteSearchParams: BFSiteSearch
    /**
     * Favored site ids for the current domain, reloaded by refreshFavorites and read directly by
     * the holders when they bind and when the heart is tapped.
     */
    private var favorites = arrayListOf<Long>()

    /**
     * The adapter must be attached before refresh, because refresh calls notifyDataSetChanged on
     * it through a non-null assertion.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        this.containerRecyclerView.adapter = SiteAdapter(this, context)
        this.refresh()
        return view
    }

    /**
     * Each step returns early when an argument is missing or decodes to null, or when the cache
     * has no data for the key, leaving later fields unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recover the saved view model key
        val viewModelKey = requireArguments().getString(VIEW_MODEL_KEY)
        // The key string is decoded with BFSerializable.serializer and then used to look up the
        // cached content data.
        val contentKey = if (viewModelKey != null) BFSerializable.serializer.decodeFromString<ContentViewModelKey?>(viewModelKey) else return
        // Use the key to recover the serializable content data from the cache
        contentKey?.let {
            val context = requireContext()
            var data = ContentViewModelFactory.getCachedDataFromKey(context, it)
            contentData = data ?: return
        } ?: return
        // Recover the site search parameters if they exist
        val siteParamsString = requireArguments().getString(SITE_PARAMS_KEY)
        val siteSearch = if (siteParamsString != null) BFSerializable.serializer.decodeFromString<BFSiteSearch?>(siteParamsString) else return
        this.siteSearchParams = siteSearch ?: return
    }

    /**
     * Rebuilds items from the content data, ordering by title first, then by the search
     * parameters, then putting favorites first, and applies the title filter last.
     */
    override fun refresh() {
        this.isLoading(true)
        // sortedBy returns a list, so it is turned into an array that the later sortBy calls can
        // reorder in place.
        val sites = this.contentData.sites.sortedBy { it.title }.toTypedArray()
        this.refreshFavorites()
        // Clearing and notifying first empties the visible list while it is rebuilt.
        this.items.clear()
        this.containerRecyclerView.adapter!!.notifyDataSetChanged()
        this.containerMessage.text = ""
        // Any sortDir other than Asc takes the descending branch; a sortBy other than id or title
        // keeps the title order from the first sort.
        when (this.siteSearchParams.sortDir) {
            BFSortableEnums.SortDir.Asc -> {
                if (this.siteSearchParams.sortBy == BFSortableEnums.SortBy.id && sites.size > 1) sites.sortBy { it.id }
                if (this.siteSearchParams.sortBy == BFSortableEnums.SortBy.title && sites.size > 1) sites.sortBy { it.title }
            }
            else -> {
                if (this.siteSearchParams.sortBy == BFSortableEnums.SortBy.id && sites.size > 1) sites.sortByDescending { it.id }
                if (this.siteSearchParams.sortBy == BFSortableEnums.SortBy.title && sites.size > 1) sites.sortByDescending { it.title }
            }
        }
        // Favored sites come first
        if (sites.size > 1) sites.sortBy { !favorites.contains(it.id) }
        this.items.addAll(sites)
        // Matching ignores case using the default locale, so a filter of "Lake" keeps "Blue lake";
        // items is replaced by a new list holding only sites.
        if (this.filteredTitle.isNotEmpty()) {
            val filteredName = this.filteredTitle.lowercase(Locale.getDefault())
            this.items = ArrayList(this.items.filterIsInstance<BFSite>().filter { it.title.lowercase(Locale.getDefault()).contains(filteredName) })
        }
        if (this.items.size > 0) {
            this.containerMessage.text = ""
        } else {
            // With nothing to show, the message uses the app config's plural site label.
            this.containerMessage.text = "No ${this.contentData.appConfig.labels.siteLabelPlural}"
        }
        this.containerRecyclerView.adapter!!.notifyDataSetChanged()
        this.isLoading(false)
    }

    override fun sendViewToFront() {
        super.sendViewToFront()
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.SiteContainer)
    }

    /**
     * Shows the cell's spinner before the view model request starts; the callback hides it again
     * on both success and failure.
     */
    private fun navigateToSite(site: BFSite, holder: SiteViewHolder) {
        holder.isLoading(true)
        createAndPushSite(site, holder)
    }

    /**
     * Builds a content view model for the site from the current appConfig and reports back through
     * the callback.
     */
    private fun createAndPushSite(site: BFSite, holder: SiteViewHolder) {

        val callback = object : Callback<SerializableContentData, ContentViewModelError> {

            override fun onSuccess(result: SerializableContentData) {
                holder.isLoading(false)
                // Sets the application domain from the result before the new content is pushed,
                // and favorites are read and written under BFApplication.domain.
                BFApplication.setDomainFrom(result)
                val params = ConstructFragmentBundle.forEmpty()
                val contentContainerParams = ConstructFragmentBundle.forContentContainer(result.key, true)
                (activity as? ParentActivity)?.pushContent(params, contentContainerParams, params)
            }

            // Every error type shows the same failedToLoadAppConfig alert; the listed cases are
            // then logged by name under "BFRowContainer", and any other case logs nothing.
            override fun onFailure(t: ContentViewModelError) {
                holder.isLoading(false)
                BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadAppConfig)
                when (t) {
                    is ContentViewModelError.FailedToConfigure -> BFLog.warn("BFRowContainer", "FailedToConfigure")
                    is ContentViewModelError.FailedToConfigureForSearch -> BFLog.warn("BFRowContainer", "FailedToConfigureForSearch")
                    is ContentViewModelError.FailedToConfigureForSite -> BFLog.warn("BFRowContainer", "FailedToConfigureForSite")
                    is ContentViewModelError.FailedToLoadPlayLists -> BFLog.warn("BFRowContainer", "FailedToLoadPlayLists")
                    is ContentViewModelError.FailedToLoadSections -> BFLog.warn("BFRowContainer", "FailedToLoadSections")
                    is ContentViewModelError.FailedToLoadSites -> BFLog.warn("BFRowContainer", "FailedToLoadSites")
                    is ContentViewModelError.FailedToLoadViewModel -> BFLog.warn("BFRowContainer", "FailedToLoadViewModel")
                    else -> {}
                }
            }
        }

        val clientAPI = BFApplication.getClientAPIInstance(requireContext())
        ContentViewModelFactory.createForSite(requireContext(), clientAPI, site, contentData.appConfig, callback)
    }

    /**
     * Reads BFApplication.domain at call time, so favorites follow whichever domain is current.
     */
    private fun refreshFavorites() {
        this.favorites = BFCache.fetchFavoredSites(this.requireContext(), BFApplication.domain)
    }

    /**
     * Binds one site cell, sends taps to the fragment for navigation and toggles the favorite
     * state through BFCache.
     */
    class SiteViewHolder(itemView: View, private val siteCellContainer: SiteCellContainerFragment, private val context: Context): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var site: BFSite? = null
        private val siteTitle: TextView = itemView.findViewById(R.id.siteTitle)
        private val posterImage: ImageView = itemView.findViewById(R.id.posterImage)
        private val loadingIcon: FrameLayout = itemView.findViewById(R.id.loadingIcon)
        private val favoriteButton: ImageButton = itemView.findViewById(R.id.heart)
        private val wasFavoritedResourceID = R.drawable.star_filled
        private val wasNotFavoritedResourceID = R.drawable.star_unfilled

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Favorite state comes from the fragment's favorites field when the cell is bound.
         */
        fun bind(site: BFSite?, favorites: ArrayList<Long>) {
            this.site = site
            this.site?.let { site ->
                siteTitle.text = site.title
                // Uses the medium image and falls back to the large one, with the default site
                // background as the placeholder while loading.
                val imageUrl = site.mediumImage ?: site.largeImage
                val options = RequestOptions.placeholderOf(R.drawable.default_site_background)
                Glide.with(itemView.context)
                    .load(imageUrl)
                    .apply(options)
                    .into(posterImage)
                isFavorite(siteCellContainer.favorites.contains(site.id))
                // The new state is worked out when the heart is tapped, from the favorites as they
                // are then, not as they were at bind time.
                favoriteButton.setOnClickListener { setFavorite(!siteCellContainer.favorites.contains(site.id), site.id) }
            } ?: run {
                // With no site, the title is cleared and the default background is shown.
                siteTitle.text = ""
                posterImage.setImageResource(R.drawable.default_site_background)
            }
        }

        fun isLoading(loading: Boolean) {
            loadingIcon.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Writes the change to the cache, updates the icon and reloads the fragment's favorites;
         * the list order changes only at the next refresh.
         */
        private fun setFavorite(value: Boolean, id: Long) {
            if (value) {
                BFCache.saveFavoredSite(this.context, id, BFApplication.domain)
            } else {
                BFCache.removeFavoredSite(this.context, id, BFApplication.domain)
            }
            isFavorite(value)
            siteCellContainer.refreshFavorites()
        }

        private fun isFavorite(value: Boolean) {
            favoriteButton.setBackgroundResource(if (value) wasFavoritedResourceID else wasNotFavoritedResourceID)
        }

        /**
         * Taps do nothing until a site has been bound.
         */
        override fun onClick(v: View?) {
            this.site?.let {
                val event = BFAnalytics.Tapped.Site(it)
                BFAnalyticsEventManager.sendEvent(event)
                siteCellContainer.navigateToSite(it, this)
            }
        }
    }

    /**
     * Reads the fragment's items and favorites directly, so it shows whatever the last refresh
     * built.
     */
    private class SiteAdapter(private val siteCellContainer: SiteCellContainerFragment, private val context: Context): RecyclerView.Adapter<SiteViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_site, parent, false)
            return SiteViewHolder(view, this.siteCellContainer, this.context)
        }

        override fun onBindViewHolder(holder: SiteViewHolder, position: Int) {
            // The position is checked against items before the cast to BFSite, since refresh fills
            // items only with sites.
            if (position < this.siteCellContainer.items.count()) {
                val site = this.siteCellContainer.items[position] as BFSite
                holder.bind(site, this.siteCellContainer.favorites)
            }
        }

        override fun getItemCount(): Int {
            return this.siteCellContainer.items.count()
        }
    }
}
