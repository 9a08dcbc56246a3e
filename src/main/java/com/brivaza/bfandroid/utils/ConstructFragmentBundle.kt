package com.brivaza.bfandroid.utils

import android.os.Bundle
import com.brivaza.bfandroid.ui.activity.FragmentTypes
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFAbout
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.appconfig.BFEditSites
import com.brivaza.bfsdk.models.appconfig.BFEmbeddedApp
import com.brivaza.bfsdk.models.appconfig.BFNews
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.BFSiteSearch
import com.brivaza.bfsdk.models.appconfig.BFSponsorsParams
import com.brivaza.bfsdk.models.appconfig.VideoSourceScheduleParams
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import java.util.ArrayList
import kotlinx.serialization.encodeToString

/**
 * Builds argument bundles keyed by the names the fragments read; a key renamed here must be
 * renamed in the reading fragment too.
 */
class ConstructFragmentBundle {
    companion object {
        /**
         * Objects go in as JSON strings rather than Parcelables, so the reader must decode them
         * with the same serializer.
         */
        fun forMenu(contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putSerializable("BundleFragment", FragmentTypes.MENU)
            }
        }

        /**
         * The back button flag is stored as a plain boolean next to the view model key.
         */
        fun forContentContainer(contentViewModelKey: ContentViewModelKey, isBackButtonVisible: Boolean): Bundle{
            return Bundle().apply {
                this.putBoolean("isBackButtonVisible", isBackButtonVisible)
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putSerializable("BundleFragment", FragmentTypes.CONTENT_CONTAINER)
            }
        }

        /**For Broadcast Search Type**/
        fun forBroadcastCellContainer(contentViewModelKey: ContentViewModelKey, broadcastSearchParams: BFBroadcastSearch, secondaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                // The secondary color is stored under "primary_theme_color", the key
                // CellContainerFragment reads its background from.
                this.putInt("primary_theme_color", secondaryThemeColor)
                this.putString("broadcast_params", broadcastSearchParams.toJsonString())
            }
        }

        /**For Site Search Type**/
        fun forSiteCellContainer(contentViewModelKey: ContentViewModelKey, siteParams: BFSiteSearch, secondaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putInt("primary_theme_color", secondaryThemeColor)
                this.putString("site_params", siteParams.toJsonString())
            }
        }

        /**For Embed App Search Type**/
        fun forEmbedAppsCellContainer(contentViewModelKey: ContentViewModelKey, embedAppParams: BFEmbeddedApp, secondaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putInt("primary_theme_color", secondaryThemeColor)
                this.putString("apps_params", embedAppParams.toJsonString())
            }
        }

        /**For News Search Type**/
        fun forNewsCellContainer(contentViewModelKey: ContentViewModelKey, news: BFNews, secondaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putInt("primary_theme_color", secondaryThemeColor)
                this.putString("news_params", news.toJsonString())
            }
        }

        /**For VSS Search Type**/
        fun forVSSCellContainer(contentViewModelKey: ContentViewModelKey, vssSearchParams: VideoSourceScheduleParams, secondaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putInt("primary_theme_color", secondaryThemeColor)
                this.putString("vss_params", vssSearchParams.toJsonString())
            }
        }

        /**For Sponsors Search Type**/
        fun forSponsorsCellContainer(contentViewModelKey: ContentViewModelKey, sponsors: BFSponsorsParams, secondaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putInt("primary_theme_color", secondaryThemeColor)
                this.putString("sponsors_params", sponsors.toJsonString())
            }
        }

        /**
         * Marks the slot as NONE, which fromBundle turns into an empty Fragment.
         */
        fun forEmpty(): Bundle{
            return Bundle().apply {
                this.putSerializable("BundleFragment", FragmentTypes.NONE)
            }
        }

        fun forSearch(search: BFSearch, contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putString("search", search.toJsonString())
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putSerializable("BundleFragment", FragmentTypes.SEARCH)
            }
        }

        /**
         * Both dates are optional; an absent date leaves its key out, so the reader must check for
         * the key before calling getLong, which returns 0 for a missing key.
         */
        fun forSearchResults(searchedTitle: String, selectedSearchType: Int, searchedSectionId: Long, searchedAfterDate: Long?, searchedBeforeDate: Long?, contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putInt("searchType", selectedSearchType)
                this.putString("searchedTitle", searchedTitle)
                this.putLong("searchedSectionId", searchedSectionId)
                if(searchedAfterDate != null) { this.putLong("searchedAfterDate", searchedAfterDate) }
                if(searchedBeforeDate != null) { this.putLong("searchedBeforeDate", searchedBeforeDate) }
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putSerializable("BundleFragment", FragmentTypes.SEARCH_RESULTS)
            }
        }

        fun forInfo(title: String?, description: String?): Bundle{
            return Bundle().apply {
                // Null title or description leaves the key out rather than storing null.
                if(title != null) { this.putString("title", title) }
                if(description != null) { this.putString("description", description) }
                this.putSerializable("BundleFragment", FragmentTypes.INFO)
            }
        }

        fun forEditNotification(contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putString("ViewModelKey", contentViewModelKey.toJsonString())
                this.putSerializable("BundleFragment", FragmentTypes.EDIT_NOTIFICATIONS)
            }
        }

        /**
         * The site list is encoded with BFSerializable's serializer because a raw ArrayList has no
         * toJsonString.
         */
        fun forEditSites(sites: ArrayList<BFSite>, editSite: BFEditSites, primaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("edit_sites", editSite.toJsonString())
                this.putString("sites", BFSerializable.serializer.encodeToString(sites))
                this.putInt("primary_theme_color", primaryThemeColor)
                this.putSerializable("BundleFragment", FragmentTypes.EDIT_SITES)
            }
        }

        fun forAbout(aboutSetting: BFAbout, primaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString("about", aboutSetting.toJsonString())
                this.putInt("primary_theme_color", primaryThemeColor)
                this.putSerializable("BundleFragment", FragmentTypes.ABOUT)
            }
        }
    }
}
