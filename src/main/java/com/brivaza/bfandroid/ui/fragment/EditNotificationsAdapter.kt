/*
 * Backs an ExpandableListView of notification topics, where each group is a NotificationSite from
 * sites and its children are that site's sections. Group rows show the site title, and child rows
 * reuse convertView when one is given or else inflate a layout from context. Row 0 of every group
 * is drawn as a Select All or Deselect All toggle. Every other row shows a check icon only when
 * the cached topics hold the topic built by EditNotificationsFragment.getTopic. The adapter keeps
 * no copy of the topics, so the owner calls notifyDataSetChanged after saving them to redraw the
 * marks.
 */
package com.brivaza.bfandroid.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache

internal class EditNotificationsAdapter(
    val context: FragmentActivity,
    val sites: ArrayList<NotificationSite>,
    private val domain: String,
) : BaseExpandableListAdapter() {
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return sites[groupPosition].sections[childPosition]
    }

    /**
     * Ids are just positions, which hasStableIds reports as stable, so the same child id repeats
     * across groups: child 2 of group 0 and child 2 of group 1 both get 2.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: context.layoutInflater.inflate(R.layout.view_holder_expandable_item, null)

        val itemTitle: TextView? = view.findViewById(R.id.itemTitle)
        val checkIcon: ImageView? = view.findViewById(R.id.checkIcon)

        // The first child of every group toggles all sections of that site
        if (childPosition == 0) {
            // The label follows the current state: Deselect All when every section counts as
            // selected, so a tap clears them, and Select All otherwise.
            if (sites[groupPosition].checkIfAllSectionsAreSelected()) {
                itemTitle?.text = "Deselect All"
            } else {
                itemTitle?.text = "Select All"
            }

            // The toggle row never shows a check mark, whatever the subscription state of its
            // site.
            checkIcon?.visibility = View.INVISIBLE
        } else {
            val section: NotificationSection = sites[groupPosition].sections[childPosition]

            itemTitle?.text = section.section.title
            val topic = EditNotificationsFragment.getTopic(domain, sites[groupPosition].site, section.section)
            // The stored topics are read again for every visible row, so a change saved by the
            // fragment shows up on the next redraw.
            val cache = BFCache.fetchNotificationTopics(BFApplication.applicationContext())
            if(cache.contains(topic)) {
                checkIcon?.visibility = View.VISIBLE
            } else {
                checkIcon?.visibility = View.INVISIBLE
            }
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return sites[groupPosition].sections.count()
    }

    override fun getGroup(groupPosition: Int): Any {
        return sites[groupPosition]
    }

    override fun getGroupCount(): Int {
        return sites.count()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: context.layoutInflater.inflate(R.layout.view_holder_expandable_header, null)

        val title: TextView? = view.findViewById(R.id.headerTitle)
        title?.text = sites[groupPosition].site.title
        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
