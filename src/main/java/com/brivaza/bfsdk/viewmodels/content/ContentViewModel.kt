/*
 * Builds the content model for a browsing screen: it fetches sites and sections for the configured
 * vCloud, picks or builds a layout, tidies that layout's rows and reports the result through a
 * single callback. The primary constructor runs the default configuration, while the secondary
 * constructors either restore saved content or start the search or single-site path. Each path
 * ends in onComplete, or in onFail when a fetch fails. Fetches run in viewModelScope and write
 * into the shared sites, sections and layout fields. The didComplete, didFail and failReason
 * fields keep the outcome, so a callback set later through setOnCompleteOrFailCallBack still
 * receives it.
 */
package com.brivaza.bfsdk.viewmodels.content

import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.fetchPlaylistsAsync
import com.brivaza.bfsdk.clientapi.fetchSectionsAsync
import com.brivaza.bfsdk.clientapi.fetchSitesAsync
import com.brivaza.bfsdk.clientapi.request.PlaylistRequest
import com.brivaza.bfsdk.clientapi.request.SectionRequest
import com.brivaza.bfsdk.clientapi.request.SiteRequest
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFApp
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.appconfig.BFLayout
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.appconfig.BFRow.Type
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.BFSiteSearch
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class ContentViewModel constructor(
    private val client: BFClient,
    /**
     * A configuration object describing titling, theming and layout configuration for the UI.
     */
    val appConfig: BFAppConfig,
    shouldConfigure: Boolean = true) : ViewModel() {

    /**
     * Only the search and site constructors change this value. It feeds key, so view models built
     * from the same config source but configured differently get different keys.
     */
    private var configureType: ContentViewModelConfigureType = ContentViewModelConfigureType.Normal
    internal val vCloud = appConfig.vCloud

    private val whiteLabeled = appConfig.isWhiteLabeled
    /**
     * A null links list from the config becomes an empty list here.
     */
    private val links = appConfig.links ?: arrayListOf()
    private val labels = appConfig.labels
    private var layout = appConfig.layout
    private val authCodeUrl = appConfig.authCodeUrl
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
     * theme colour makes construction fail.
     */
    private val primaryThemeColor = Color.parseColor(appConfig.primaryThemeColor)
    private val secondaryThemeColor = Color.parseColor(appConfig.secondaryThemeColor)

    private var sites: ArrayList<BFSite> = arrayListOf()
    private var sections: ArrayList<BFSection> = arrayListOf()

    /**
     * Once didFail is set it takes precedence: onComplete returns early, and a late callback is
     * sent the failure, not success.
     */
    private var didComplete = false
    private var didFail = false
    private var failReason: ContentViewModelError? = null
    private var onConfigureCompleteOrFail: Callback<SerializableContentData, ContentViewModelError>? = null

    val domain: String
        get() = vCloud.domain

    val key: ContentViewModelKey
        get() = ContentViewModelKey(appConfig.appConfigSrcUrl, configureType)

    /**
     * Restores an already configured view model from previously saved content data.
     */
    constructor(client: BFClient, savedData: SerializableContentData): this(client, savedData.appConfig, false) {
        // Kotlin runs property initializers and init before this body. Passing shouldConfigure =
        // false therefore skips the network fetch, and the saved fields overwrite the defaults.
        layout = savedData.layout
        sites = savedData.sites
        sections = savedData.sections
        // Marking the model complete lets setOnCompleteOrFailCallBack deliver the restored data at
        // once.
        didComplete = true
    }

    /**
     * As with the other secondary constructors, init has already run with configuration turned
     * off, so only the search path starts here.
     */
    constructor(client: BFClient, search: BFSearch, appConfig: BFAppConfig): this(client, appConfig, false) {
        configureForSearch(search)
        configureType = ContentViewModelConfigureType.ForSearch
    }

    constructor(client: BFClient, site: BFSite, appConfig: BFAppConfig): this(client, appConfig, false) {
        configureType = ContentViewModelConfigureType.ForSite
        configureForSite(site)
    }

    init {
        if (shouldConfigure) {
            configure()
        }
    }

    /**
     * Configuration entry point. Kicks off async coroutine calls to fetch the
     * site and section data.
     */
    private fun configure() {
        BFLog.warn(TAG, "Configure")
        viewModelScope.launch {
            // Both fetches run concurrently. Each writes only its own list (sites or sections),
            // and both must finish before the layout is finalised.
            val sitesDeferred = viewModelScope.async { resolveSites(vCloud.siteIds ?: arrayListOf()) }
            val sectionsDeferred = viewModelScope.async { resolveSections(vCloud.sectionIds ?: arrayListOf()) }
            sitesDeferred.await()
            sectionsDeferred.await()
            setDefaultLayout()
            onComplete()
        }
    }

    /**
     * Alternative entry point for search view model/layout configuration.
     */
    private fun configureForSearch(search: BFSearch) {
        BFLog.warn(TAG, "configureForSearch")
        viewModelScope.launch {
            val sitesDeferred = viewModelScope.async { resolveSites(vCloud.siteIds ?: arrayListOf()) }
            val sectionsDeferred = viewModelScope.async { resolveSections(vCloud.sectionIds ?: arrayListOf()) }
            // The result has one Broadcast row always, preceded by a Site row only when the search
            // shows sites, so it holds one or two rows.
            val rows = ArrayList<BFRow>()
            if (search.shouldShowSites) {
                val row = BFRow(
                    type = Type.Site,
                    title = "${labels.siteLabel} Results"
                )
                val siteSearchParams = BFSiteSearch()
                siteSearchParams.defaultSiteIds = vCloud.siteIds ?: arrayListOf()
                siteSearchParams.isAppendFavoriteSites = false
                row.siteSearchParams = siteSearchParams
                rows.add(row)
            }

            val row = BFRow(
                type = Type.Broadcast,
                title = "${labels.broadcastLabel} Results"
            )
            val broadcastSearchParams = BFBroadcastSearch()
            broadcastSearchParams.siteIds = vCloud.siteIds ?: arrayListOf()
            broadcastSearchParams.sectionIds = vCloud.sectionIds ?: arrayListOf()
            row.broadcastSearchParams = broadcastSearchParams
            rows.add(row)

            // This layout replaces the one from the config. Only its background is carried over
            // from appConfig.layout.
            layout = BFLayout(
                mobileTitle = "Search",
                type = BFLayout.Type.Search,
                backgroundUrl = appConfig.layout.backgroundUrl,
                rows = rows
            )
            sitesDeferred.await()
            sectionsDeferred.await()
            // configureLayout runs here instead of setDefaultLayout, so the search layout built
            // above is kept.
            configureLayout()
            onComplete()
        }
    }

    /**
     * Alternative entry point for site menu configuration.
     */
    private fun configureForSite(site: BFSite) {
        BFLog.warn(TAG, "configureForSite")
        viewModelScope.launch {
            sites = arrayListOf(site)
            // Sections are awaited before the layout is built. Sites are not fetched: the list
            // holds only the given site.
            resolveSections(vCloud.sectionIds ?: arrayListOf())
            val backgroundUrl = site.backgroundUrl
            if (!site.isPlaylistRows) {
                layout = appConfig.siteLayout
                layout.mobileTitle = site.title
                layout.backgroundUrl = backgroundUrl
                // Broadcast rows that have search params are narrowed to this site. Because the
                // list is then non-empty, configureLayout leaves it unchanged.
                layout.rows.forEach { row ->
                    if (row.type == Type.Broadcast) {
                        row.broadcastSearchParams?.apply { siteIds = arrayListOf(site.id) }
                    }
                }
                configureLayout()
                onComplete()
            } else {
                val rows = arrayListOf<BFRow>()
                // A single request fetches page 1 with up to 200 playlists. No further pages are
                // read.
                val request = PlaylistRequest(siteIds = arrayListOf(site.id), page = 1L)
                request.perPage = 200L
                val playlistsResult = runCatching { client.fetchPlaylistsAsync(request, domain) }
                // A failed playlist fetch is signalled as FailedToLoadPlayLists, and onComplete
                // then reports nothing.
                if (playlistsResult.isSuccess) {
                    playlistsResult.getOrNull()?.playlists?.forEach { playlist ->
                        val row = BFRow(
                            type = Type.Broadcast,
                            title = playlist.title
                        )
                        val broadcastSearchParams = BFBroadcastSearch()
                        broadcastSearchParams.siteIds = vCloud.siteIds ?: arrayListOf()
                        broadcastSearchParams.sectionIds = vCloud.sectionIds ?: arrayListOf()
                        // Each playlist becomes its own Broadcast row, filtered to that playlist
                        // and sorted in playlist order.
                        broadcastSearchParams.playlistId = playlist.id
                        broadcastSearchParams.sortBy = BFSortableEnums.SortBy.playlist
                        row.broadcastSearchParams = broadcastSearchParams
                        rows.add(row)
                    }
                    layout = BFLayout(
                        mobileTitle = site.title,
                        type = BFLayout.Type.Image,
                        backgroundUrl = backgroundUrl,
                        rows = rows
                    )
                } else onFail(ContentViewModelError.FailedToLoadPlayLists)
                // This also runs after a failed fetch, acting on whatever layout was already set.
                configureLayout()
                onComplete()
            }
        }
    }

    /**
     * Drops inactive embedded apps from each EmbeddedApp row. It also fills empty site or section
     * filters on Broadcast rows with the vCloud ids.
     */
    private fun configureLayout() {
        layout.rows.forEach { row ->
            when (row.type) {
                Type.EmbeddedApp -> {
                    val activeEmbeddedApps = arrayListOf<BFApp>()
                    row.embeddedAppParams?.embeddedApps?.forEach {
                        if (it.isActive) {
                            activeEmbeddedApps.add(it)
                        }
                    }
                    row.embeddedAppParams?.embeddedApps = activeEmbeddedApps
                }
                Type.Broadcast -> {
                    // The == true check means a null params object or a null list is left as is.
                    // Only lists that exist and are empty get filled.
                    if (row.broadcastSearchParams?.siteIds?.isEmpty() == true) {
                        row.broadcastSearchParams?.siteIds = vCloud.siteIds ?: arrayListOf()
                    }
                    if (row.broadcastSearchParams?.sectionIds?.isEmpty() == true) {
                        row.broadcastSearchParams?.sectionIds = vCloud.sectionIds ?: arrayListOf()
                    }
                }
                else -> {}
            }
        }
    }

    private fun onComplete() {
        // Because a section or site fetch failure has already called onFail, success is not
        // reported as well.
        if (didFail) return
        didComplete = true
        onConfigureCompleteOrFail?.onSuccess(serializableData)
    }

    private fun onFail(t: ContentViewModelError) {
        // Nothing guards repeat calls: each call sets the state again and invokes the callback
        // again.
        didFail = true
        failReason = t
        onConfigureCompleteOrFail?.onFailure(t)
    }

    /**
     * A new snapshot is built on every read, so it reflects the current sites, sections and
     * layout.
     */
    private val serializableData: SerializableContentData
        get() = SerializableContentData(
            domain = vCloud.domain,
            appConfig = appConfig,
            sites = sites,
            sections = sections,
            layout = layout,
            primaryThemeColor = primaryThemeColor,
            secondaryThemeColor = secondaryThemeColor,
            key = key
        )

    internal fun setOnCompleteOrFailCallBack (
        onConfigureCompleteOrFail: Callback<SerializableContentData, ContentViewModelError>
    ) {
        this.onConfigureCompleteOrFail = onConfigureCompleteOrFail
        // Replays a result already reached, for a callback registered after configuration
        // finished. A model still loading waits for onComplete or onFail to call it.
        if (didFail) {
            this.failReason?.let { onFail(it) }
        } else if (didComplete) onComplete()
    }

    // Configure helpers
    internal suspend fun resolveSections(sectionIds: ArrayList<Long>) {
        val request = SectionRequest(sectionIds=sectionIds, page = 1L)
        request.perPage = 200L
        // The next page comes from the response. With numPages = 3, the loop reads page 1 (next
        // 2), then 2 (next 3), then 3 (next 4), and stops because 4 > 3.
        var readPage: Long = 1
        var remainingPages = Int.MAX_VALUE
        while(readPage <= remainingPages) {
            request.page = readPage
            val res = runCatching { client.fetchSectionsAsync(request, domain) }
            if (res.isSuccess) {
                // If a success carries a null body, readPage becomes 1 and remainingPages 0, which
                // ends the loop.
                readPage = res.getOrNull()?.page?.plus(1) ?: 1
                remainingPages = res.getOrNull()?.numPages?.toInt() ?: 0
                res.getOrNull()?.sections?.let { sections.addAll(it) }

            } else {
                // The sections gathered so far stay in the list, and the extension icons are not
                // applied.
                onFail(ContentViewModelError.FailedToLoadSections)
                return
            }
        }

        // Each extension sets the icon only on the first section with a matching id. Extensions
        // whose ids match no section are ignored.
        appConfig.sectionExtensions?.forEach { sectionExt ->
            sections.firstOrNull { it.id == sectionExt.sectionId }?.iconUrl = sectionExt.iconUrl
        }
    }

    internal suspend fun resolveSites(siteIds: ArrayList<Long>) {
        val request = SiteRequest(siteIds=siteIds, page = 1L)
        request.perPage = 200L
        var readPage: Long = 1
        // The paging works the same way as in resolveSections, with numPages read as a Long.
        var remainingPages = Long.MAX_VALUE
        while(readPage <= remainingPages) {
            request.page = readPage
            val res = runCatching { client.fetchSitesAsync(request, domain) }
            if (res.isSuccess) {
                readPage = res.getOrNull()?.page?.plus(1) ?: 1
                remainingPages = res.getOrNull()?.numPages ?: 0L
                res.getOrNull()?.sites?.let { sites.addAll(it) }
            } else {
                onFail(ContentViewModelError.FailedToLoadSites)
                return
            }
        }
        // Apply per-site overrides from the app configuration
        appConfig.siteExtensions?.forEach { siteExt ->
            sites.firstOrNull { it.id == siteExt.siteId }?.apply {
                siteExt.title?.let { title = it }
                // Description, background, isPlaylistRows and icon are always taken from the
                // extension, even when its value is null. Title, thumbnails and banner change only
                // when the extension supplies them.
                description = siteExt.description
                backgroundUrl = siteExt.backgroundUrl
                siteExt.thumbnailLargeUrl?.let { largeImage = it }
                siteExt.thumbnailMediumUrl?.let { mediumImage = it }
                siteExt.thumbnailSmallUrl?.let { smallImage = it }
                siteExt.bannerUrl?.let { bannerUrl = it }
                isPlaylistRows = siteExt.isPlaylistRows
                iconUrl = siteExt.iconUrl
            }
        }
    }

    private fun setDefaultLayout() {
        // Resets the layout to the app's configured layout before its rows are tidied.
        layout = appConfig.layout
        configureLayout()
    }

    companion object {
        private const val TAG = "ContentViewModel"
    }

}
