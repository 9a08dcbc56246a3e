/*
 * Shows a list of sites that the user can mark as favourites, under a coloured header.
 * onCreateView decodes two JSON arguments, the header settings and the site list, reads an accent
 * colour, and then builds the header and the list. The stored favourites live in BFCache under
 * BFApplication.domain and are the only state that the click handler and the adapter share. The
 * click handler reads the id list, changes it and saves it, and the adapter reads the cache again
 * for each row it draws.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFEditSites
import com.brivaza.bfsdk.models.general.BFSerializable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.serialization.decodeFromString
import com.brivaza.bfcommon.EDIT_SITES_KEY
import com.brivaza.bfcommon.PRIMARY_THEME_COLOR_KEY
import com.brivaza.bfcommon.SITES_KEY

class EditSitesFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_sites, container, false)
        // If an argument is missing or decodes to null, the plain inflated layout is returned,
        // with no header set up, no list adapter and no drawer-swipe lock.
        val rootStr = requireArguments().getString(EDIT_SITES_KEY) ?: return view
        val root = BFSerializable.serializer.decodeFromString<BFEditSites?>(rootStr) ?: return view
        val sitesStr = requireArguments().getString(SITES_KEY) ?: return view
        val sites = BFSerializable.serializer.decodeFromString<ArrayList<BFSite>?>(sitesStr) ?: return view
        // Uses Color.BLUE when no accent colour was passed.
        val accent = requireArguments().getInt(PRIMARY_THEME_COLOR_KEY, Color.BLUE)
        configureHeader(view, root, accent)
        configureListViewWith(sites, view)
        return view
    }

    private fun configureHeader(view: View, root: BFEditSites, accent: Int) {
        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(accent)
        // Sets the spacer to the system status bar height so the coloured header starts below it.
        statusBar.layoutParams.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)
        view.findViewById<LinearLayout>(R.id.header).setBackgroundColor(accent)
        view.findViewById<TextView>(R.id.headerTitle).text = root.title
        view.findViewById<View>(R.id.backButton).setOnClickListener {
            // Back and info taps do nothing while BFApplication.navigationLocked is set.
            if (!BFApplication.navigationLocked) parentActivity.popContent()
        }
        // Locks swiping the left drawer open while this screen is built; this file never unlocks
        // it.
        parentActivity.lockLeftDrawerSwipe()
        view.findViewById<ImageButton>(R.id.infoButton).setOnClickListener {
            if (!BFApplication.navigationLocked) parentActivity.toggleRightDrawer()
        }
    }

    private fun configureListViewWith(sites: ArrayList<BFSite>, view: View) {
        val listView = view.findViewById<ListView>(R.id.editSitesListView)
        listView.adapter = EditSitesAdapter(requireContext(), requireActivity(), sites)
        // Tapping a site adds it to or removes it from the stored favourites
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, id ->
            val site = sites[position]
            val siteIds = BFCache.fetchFavoredSites(requireContext(), BFApplication.domain)
            if (siteIds.contains(site.id)) {
                // removeAll drops every copy of the id, so duplicates already stored are also
                // cleared, while a tap on an unmarked site adds exactly one.
                siteIds.removeAll { it == site.id }
            } else {
                siteIds.add(site.id)
            }
            // The save has to come before notifyDataSetChanged because getView reads the
            // favourites from the cache, not from siteIds.
            BFCache.saveFavoredSites(requireContext(), siteIds, BFApplication.domain)
            (listView.adapter as EditSitesAdapter).notifyDataSetChanged()
        }
    }

    private class EditSitesAdapter(private val context: Context, val activity: FragmentActivity, val sites: ArrayList<BFSite>) : BaseAdapter() {
        override fun getCount(): Int {
            return sites.size
        }

        override fun getItem(position: Int): Any {
            return sites[position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are just positions, which fits because the sites list is never changed after
            // decoding.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var viewToReturn = convertView
            val site = sites[position]

            // Inflates a row only when there is no recycled view to reuse.
            if (viewToReturn == null) {
                viewToReturn = activity.layoutInflater.inflate(R.layout.view_holder_favorite_site, null)
            }

            val siteIcon = viewToReturn?.findViewById<ImageView>(R.id.siteIcon)
            // Shows the default background until the site's large image loads; Glide is bound to
            // the row view, so it replaces the image when the row is reused for another site.
            val options = RequestOptions.placeholderOf(R.drawable.default_site_background)
            Glide.with(viewToReturn!!)
                .load(site.largeImage)
                .apply(options)
                .into(siteIcon!!)

            val siteTitle = viewToReturn.findViewById<TextView>(R.id.siteTitle)
            siteTitle.text = site.title

            val checkIcon = viewToReturn.findViewById<ImageView>(R.id.checkIcon)

            // Reads the cache for every row drawn, so the check mark always matches the last save.
            val favored = BFCache.fetchFavoredSites(context, BFApplication.domain)
            if (favored.contains(site.id)) {
                checkIcon.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the icon's space, so the row layout is the same whether or not
                // the site is marked.
                checkIcon.visibility = View.INVISIBLE
            }

            return viewToReturn
        }
    }
}
