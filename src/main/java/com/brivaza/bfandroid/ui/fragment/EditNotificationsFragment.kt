/*
 * Shows an editable list of push-notification topics, one group per site and one row per section,
 * and keeps Firebase Cloud Messaging subscriptions in step with a cached topic collection.
 * onCreate decodes a ContentViewModelKey from the arguments and loads cached
 * SerializableContentData. onCreateView then builds the site-to-section model, styles the header
 * and wires up the list. Each row tap reads the cached topics, subscribes or unsubscribes through
 * FirebaseMessaging, updates the collection, saves it back and asks the adapter to redraw. Topic
 * strings come from getTopic, which the adapter also uses, so both sides agree on which rows are
 * checked.
 */
package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.serialization.decodeFromString
import com.brivaza.bfcommon.VIEW_MODEL_KEY

class EditNotificationsFragment: Fragment() {
    /**
     * Set only in onCreate, and only when both the key and the cached data exist; onCreateView
     * checks isInitialized before reading it.
     */
    private lateinit var contentData: SerializableContentData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without an arguments bundle, while a
        // missing key string just ends onCreate early.
        val key = requireArguments().getString(VIEW_MODEL_KEY)?.let {
            BFSerializable.serializer.decodeFromString<ContentViewModelKey?>(it)
        } ?: return
        // If the key or cached data is missing, contentData stays uninitialised and onCreateView
        // returns the bare layout.
        contentData = ContentViewModelFactory.getCachedDataFromKey(requireContext(), key) ?: return
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_edit_notifications, container, false)
        if (!::contentData.isInitialized) return root
        val organizedSites = createSectionToSiteRepresentation(contentData)

        configureHeader(root, contentData)
        configureListView(root, contentData, organizedSites)

        return  root
    }

    private fun createSectionToSiteRepresentation(contentData: SerializableContentData): ArrayList<NotificationSite> {
        val outerRepresentation = ArrayList<NotificationSite>()

        // Sites are sorted by title, and each site gets its own NotificationSection wrappers for
        // the full title-sorted section list. With 3 sites and 5 sections the model holds 15
        // section entries, 5 per group.
        val orderedSites = contentData.sites.sortedBy { it.title }
        for (site: BFSite in orderedSites) {
            val innerRepresentation = ArrayList<NotificationSection>()
            for (section: BFSection in contentData.sections.sortedBy { it.title }) {
                innerRepresentation.add(NotificationSection(section))
            }

            val notificationSite = NotificationSite(contentData.domain, site, innerRepresentation)
            outerRepresentation.add(notificationSite)
        }

        return outerRepresentation
    }

    private fun configureHeader(view: View, contentData: SerializableContentData) {
        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(contentData.primaryThemeColor)
        val layoutParams = statusBar.getLayoutParams()
        // The status bar spacer takes the device status bar height, and the spacer and the header
        // share primaryThemeColor as background.
        layoutParams.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)

        val headerView = view.findViewById<LinearLayout>(R.id.header)
        headerView.setBackgroundColor(contentData.primaryThemeColor)

        val backButton = view.findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {
            // Both header buttons ignore taps while BFApplication.navigationLocked is set.
            if(!BFApplication.navigationLocked) {
                parentActivity.popContent()
            }
        }
        // The left drawer swipe is locked each time this header is configured.
        parentActivity.lockLeftDrawerSwipe()

        val infoButton = view.findViewById<ImageButton>(R.id.infoButton)
        infoButton.setOnClickListener {
            if(!BFApplication.navigationLocked) {
                parentActivity.toggleRightDrawer()
            }
        }
    }

    private fun configureListView(view: View, contentData: SerializableContentData, organizedSites: ArrayList<NotificationSite>) {
        val listView = view.findViewById<ExpandableListView>(R.id.editNotificationsExpandableListView)
        listView.setAdapter(EditNotificationsAdapter(requireActivity(), organizedSites, contentData.domain))
        listView.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                // The cached topics are read at the start of every tap and saved back after the
                // change, so each tap edits the latest stored state.
                val currentData = BFCache.fetchNotificationTopics(requireContext())
                if (childPosition == 0) {
                    // Row 0 acts only on rows 1 through count minus 1, so with 4 sections it
                    // visits indices 1, 2 and 3. If all are selected it unsubscribes and removes
                    // each one. Otherwise it subscribes only the topics not yet present, so no
                    // topic is added twice.
                    if (organizedSites[groupPosition].checkIfAllSectionsAreSelected()) {
                        val maxSections = organizedSites[groupPosition].sections.count()
                        for (i in 1 until maxSections) {
                            val section: NotificationSection = organizedSites[groupPosition].sections[i]
                            val topic = getTopic(contentData.domain, organizedSites[groupPosition].site, section.section)
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                            currentData.remove(topic)
                        }
                    } else {
                        val maxSections = organizedSites[groupPosition].sections.count()
                        for (i in 1 until maxSections) {
                            val section: NotificationSection = organizedSites[groupPosition].sections[i]
                            val topic = getTopic(contentData.domain, organizedSites[groupPosition].site, section.section)
                            if (!currentData.contains(topic)) {
                                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                                currentData.add(topic)
                            }
                        }
                    }
                } else {
                    val section: NotificationSection = organizedSites[groupPosition].sections[childPosition]
                    val topic = getTopic(contentData.domain, organizedSites[groupPosition].site, section.section)

                    // A single row toggles: a topic that is present is unsubscribed and every
                    // equal entry is removed, and an absent one is subscribed and added once.
                    if (currentData.contains(topic)) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                        currentData.removeAll{ it.equals(topic) }
                    } else if (!currentData.contains(topic)) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        currentData.add(topic)
                    }
                }

                // Saving comes before notifyDataSetChanged because the adapter reads the stored
                // topics again when it redraws rows.
                BFCache.saveNotificationTopics(requireContext(), currentData)
                (listView.getExpandableListAdapter() as EditNotificationsAdapter).notifyDataSetChanged()

                // Returning true tells the list the click was handled.
                return true
            }
        })
    }

    companion object {

        /**
         * Joins domain, site id and section id with dots, so domain news, site id 3 and section id
         * 7 give the topic news.3.7.
         */
        fun getTopic(domain: String, site: BFSite, section: BFSection): String {
            return "${domain}.${site.id}.${section.id}"
        }
    }
}
