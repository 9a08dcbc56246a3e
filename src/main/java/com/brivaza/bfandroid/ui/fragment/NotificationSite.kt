/*
 * Groups a site's notification sections under a domain. Creating it inserts a "Select All" entry
 * at index 0 of the list passed in. checkIfAllSectionsAreSelected skips that entry and returns
 * true only if every remaining section's topic is among the cached notification topics, so it is
 * also true when there are no real sections.
 */
package com.brivaza.bfandroid.ui.fragment

import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite

internal class NotificationSite(
    private val domain: String,
    val site: BFSite,
    val sections: ArrayList<NotificationSection>
) {
    init {
        sections.add(0, NotificationSection(BFSection(0, "Select All")))
    }

    fun checkIfAllSectionsAreSelected(): Boolean {
        for (i in 1..<sections.size) {
            val section = sections[i].section
            val topic = EditNotificationsFragment.getTopic(domain, site, section)
            val applicationContext = BFApplication.applicationContext()
            if (!BFCache.fetchNotificationTopics(applicationContext).contains(topic)) {
                return false
            }
        }
        return true
    }
}
