/*
 * Builds the argument Bundles for the app's screens, one builder per screen. Model objects are
 * stored as JSON text through toJsonString, or through BFSerializable.serializer for the site
 * list, so whoever reads them has to decode with a matching serializer. Colors, ids and flags are
 * stored as primitives. Builders whose bundles go through ConstructFragment.fromBundle also put a
 * FragmentTypes value under BUNDLE_FRAGMENT_TYPE_KEY; the cell-container builders leave it out.
 * Key names here must match the ones the reading side looks up.
 */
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
import com.brivaza.bfcommon.APP_PARAMS_KEY
import com.brivaza.bfcommon.BROADCAST_PARAMS_KEY
import com.brivaza.bfcommon.BUNDLE_FRAGMENT_TYPE_KEY
import com.brivaza.bfcommon.EDIT_SITES_KEY
import com.brivaza.bfcommon.NEWS_PARAMS_KEY
import com.brivaza.bfcommon.PRIMARY_THEME_COLOR_KEY
import com.brivaza.bfcommon.SEARCH_AFTER_DATE_KEY
import com.brivaza.bfcommon.SEARCH_BEFORE_DATE_KEY
import com.brivaza.bfcommon.SEARCH_KEY
import com.brivaza.bfcommon.SEARCH_SECTION_ID_KEY
import com.brivaza.bfcommon.SEARCH_TITLE_KEY
import com.brivaza.bfcommon.SEARCH_TYPE_KEY
import com.brivaza.bfcommon.SITES_KEY
import com.brivaza.bfcommon.SITE_PARAMS_KEY
import com.brivaza.bfcommon.SPONSOR_PARAMS_KEY
import com.brivaza.bfcommon.VIEW_MODEL_KEY
import com.brivaza.bfcommon.VSS_PARAMS_KEY

class ConstructFragmentBundle {
    companion object {
        /**
         * The view-model key travels as JSON text rather than as an object, so a reader has to
         * decode VIEW_MODEL_KEY back into a ContentViewModelKey.
         */
        fun forMenu(contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.MENU)
            }
        }

        fun forContentContainer(contentViewModelKey: ContentViewModelKey, isBackButtonVisible: Boolean): Bundle{
            return Bundle().apply {
                // This key is a string literal, not a shared constant, so the reading side has to
                // use the exact spelling "isBackButtonVisible".
                this.putBoolean("isBackButtonVisible", isBackButtonVisible)
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.CONTENT_CONTAINER)
            }
        }

        /**For Broadcast Search Type**/
        fun forBroadcastCellContainer(contentViewModelKey: ContentViewModelKey, broadcastSearchParams: BFBroadcastSearch, secondaryThemeColor: Int): Bundle{
            // Cell-container bundles carry no BUNDLE_FRAGMENT_TYPE_KEY, so passing one to
            // ConstructFragment.fromBundle yields a blank Fragment.
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                // The secondary color is stored under "primary_theme_color", the key
                // CellContainerFragment reads its background from.
                this.putInt(PRIMARY_THEME_COLOR_KEY, secondaryThemeColor)
                this.putString(BROADCAST_PARAMS_KEY, broadcastSearchParams.toJsonString())
            }
        }

        /**For Site Search Type**/
        fun forSiteCellContainer(contentViewModelKey: ContentViewModelKey, siteParams: BFSiteSearch, secondaryThemeColor: Int): Bundle{
            // Same layout as the broadcast variant, but the search parameters go under
            // SITE_PARAMS_KEY.
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putInt(PRIMARY_THEME_COLOR_KEY, secondaryThemeColor)
                this.putString(SITE_PARAMS_KEY, siteParams.toJsonString())
            }
        }

        /**For Embed App Search Type**/
        fun forEmbedAppsCellContainer(contentViewModelKey: ContentViewModelKey, embedAppParams: BFEmbeddedApp, secondaryThemeColor: Int): Bundle{
            // The embedded-app parameters go under APP_PARAMS_KEY; the rest matches the other cell
            // containers.
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putInt(PRIMARY_THEME_COLOR_KEY, secondaryThemeColor)
                this.putString(APP_PARAMS_KEY, embedAppParams.toJsonString())
            }
        }

        /**For News Search Type**/
        fun forNewsCellContainer(contentViewModelKey: ContentViewModelKey, news: BFNews, secondaryThemeColor: Int): Bundle{
            // The news model goes under NEWS_PARAMS_KEY.
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putInt(PRIMARY_THEME_COLOR_KEY, secondaryThemeColor)
                this.putString(NEWS_PARAMS_KEY, news.toJsonString())
            }
        }

        /**For VSS Search Type**/
        fun forVSSCellContainer(contentViewModelKey: ContentViewModelKey, vssSearchParams: VideoSourceScheduleParams, secondaryThemeColor: Int): Bundle{
            // The video-source schedule parameters go under VSS_PARAMS_KEY.
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putInt(PRIMARY_THEME_COLOR_KEY, secondaryThemeColor)
                this.putString(VSS_PARAMS_KEY, vssSearchParams.toJsonString())
            }
        }

        /**For Sponsors Search Type**/
        fun forSponsorsCellContainer(contentViewModelKey: ContentViewModelKey, sponsors: BFSponsorsParams, secondaryThemeColor: Int): Bundle{
            // The sponsor parameters go under SPONSOR_PARAMS_KEY, the last of the per-type keys.
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putInt(PRIMARY_THEME_COLOR_KEY, secondaryThemeColor)
                this.putString(SPONSOR_PARAMS_KEY, sponsors.toJsonString())
            }
        }

        /**
         * Holds only the NONE type and no data, so fromBundle returns a bare Fragment for it.
         */
        fun forEmpty(): Bundle{
            return Bundle().apply {
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.NONE)
            }
        }

        /**
         * Both the search model and the view-model key are stored as JSON, and the SEARCH type
         * routes the bundle to SearchFragment.
         */
        fun forSearch(search: BFSearch, contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putString(SEARCH_KEY, search.toJsonString())
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.SEARCH)
            }
        }

        /**
         * The search type, title, section id and view-model key are always written; only the two
         * date bounds are optional.
         */
        fun forSearchResults(searchedTitle: String, selectedSearchType: Int, searchedSectionId: Long, searchedAfterDate: Long?, searchedBeforeDate: Long?, contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putInt(SEARCH_TYPE_KEY, selectedSearchType)
                this.putString(SEARCH_TITLE_KEY, searchedTitle)
                this.putLong(SEARCH_SECTION_ID_KEY, searchedSectionId)
                // A null date leaves its key out entirely instead of storing a placeholder Long,
                // so a reader can use containsKey to tell an unset bound from a set one. For
                // example, afterDate = null and beforeDate = 500 writes only
                // SEARCH_BEFORE_DATE_KEY.
                if(searchedAfterDate != null) { this.putLong(SEARCH_AFTER_DATE_KEY, searchedAfterDate) }
                if(searchedBeforeDate != null) { this.putLong(SEARCH_BEFORE_DATE_KEY, searchedBeforeDate) }
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.SEARCH_RESULTS)
            }
        }

        fun forInfo(title: String?, description: String?): Bundle{
            return Bundle().apply {
                // Title and description use the literal keys "title" and "description", and null
                // values are skipped. With both null, the bundle holds only the INFO type.
                if(title != null) { this.putString("title", title) }
                if(description != null) { this.putString("description", description) }
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.INFO)
            }
        }

        /**
         * Only the view-model key travels with the EDIT_NOTIFICATIONS type.
         */
        fun forEditNotification(contentViewModelKey: ContentViewModelKey): Bundle{
            return Bundle().apply {
                this.putString(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.EDIT_NOTIFICATIONS)
            }
        }

        fun forEditSites(sites: ArrayList<BFSite>, editSite: BFEditSites, primaryThemeColor: Int): Bundle{
            return Bundle().apply {
                this.putString(EDIT_SITES_KEY, editSite.toJsonString())
                // The site list has no toJsonString of its own, so it is encoded as a JSON array
                // with the shared serializer. An empty list gives "[]".
                this.putString(SITES_KEY, BFSerializable.serializer.encodeToString(sites))
                // Unlike the cell containers, this stores the primary theme color itself under
                // PRIMARY_THEME_COLOR_KEY.
                this.putInt(PRIMARY_THEME_COLOR_KEY, primaryThemeColor)
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.EDIT_SITES)
            }
        }

        fun forAbout(aboutSetting: BFAbout, primaryThemeColor: Int): Bundle{
            return Bundle().apply {
                // The about settings go under the literal key "about", not a shared constant.
                this.putString("about", aboutSetting.toJsonString())
                this.putInt(PRIMARY_THEME_COLOR_KEY, primaryThemeColor)
                this.putSerializable(BUNDLE_FRAGMENT_TYPE_KEY, FragmentTypes.ABOUT)
            }
        }
    }
}
