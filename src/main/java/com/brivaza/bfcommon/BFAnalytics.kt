/*
 * Models analytics events as a closed hierarchy of values, grouped into taps, screens shown,
 * loading sources and other events. Every level is sealed, so a when expression over BFAnalytics
 * or one group can cover all cases without an else branch, and adding a subclass stops such
 * expressions compiling until they handle it.
 */
package com.brivaza.bfcommon

import android.net.Uri
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFApp
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.viewmodels.BroadcastFilterModel

sealed class BFAnalytics {
    /**
     * Cases without a payload are objects, so one instance stands for every such tap. Cases with
     * data are data classes, which compare equal when their fields match.
     */
    sealed class Tapped : BFAnalytics() {
        data class Broadcast(val broadcast: BFBroadcast) : Tapped()
        data class Site(val site: BFSite) : Tapped()
        data class EmbeddedApp(val app: BFApp) : Tapped()
        data class News(val uri: Uri) : Tapped()
        object Login : Tapped()
        object Logout : Tapped()
        object Back : Tapped()
        data class MenuItem(val settingType: String) : Tapped()
        data class MenuItemWithLink(val link: String) : Tapped()
        object Search : Tapped()
    }

    sealed class Shown : BFAnalytics() {
        object ContentContainer : Shown()
        object SiteContainer : Shown()
        object EmbeddedAppContainer : Shown()
        object BroadcastContainer : Shown()
        data class PlayerActivityNormal(val broadcastId: Long) : Shown()
        /**
         * Carries the site id as well as the broadcast id, unlike PlayerActivityNormal.
         */
        data class PlayerActivityNotification(val broadcastId: Long, val siteId: Long) : Shown()
        object NewsContainer : Shown()
        object Info : Shown()
        data class Alert(val code: BFAlertCode) : Shown()
        object Search : Shown()
        object Social : Shown()
        object UserLogin : Shown()
    }

    /**
     * Broadcasts pairs the search parameters with the filter in use.
     */
    sealed class Loading : BFAnalytics() {
        data class Broadcasts(
            val broadcastSearchParams: BFBroadcastSearch,
            val filter: BroadcastFilterModel
        ) : Loading()

        data class FromDisk(val item: String) : Loading()
        data class FromMemory(val item: String) : Loading()
    }

    sealed class Event : BFAnalytics() {
        object LoggedIn : Event()
        /**
         * False means any orientation that is not portrait.
         */
        data class OrientationChange(val isPortrait: Boolean) : Event()
    }
}
