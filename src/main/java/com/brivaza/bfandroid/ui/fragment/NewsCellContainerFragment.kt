/*
 * Shows news from an RSS feed as a list grouped under date headers. refresh reads a BFNews JSON
 * from the fragment arguments, downloads and parses the feed off the main thread, and then
 * updateItems rebuilds the inherited items list so that each date header is followed by that day's
 * entries. The adapter reads that list directly for its count, view types and binding. Tapping an
 * entry logs an analytics event and opens its link in a browser intent tinted with the theme color
 * from the arguments, unless navigation is locked.
 */
package com.brivaza.bfandroid.ui.fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.Channel
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfandroid.utils.Item
import com.brivaza.bfandroid.utils.RssParser
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.models.appconfig.BFNews
import com.brivaza.bfsdk.models.general.BFSerializable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import com.brivaza.bfcommon.NEWS_PARAMS_KEY
import com.brivaza.bfcommon.PRIMARY_THEME_COLOR_KEY

class NewsCellContainerFragment : CellContainerFragment() {

    /**
     * Holds the raw parsed entries in feed order, while items holds what the adapter shows;
     * updateItems turns this list into that one.
     */
    private val newsItems = ArrayList<Item>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The adapter must be set before refresh runs, because refresh calls notifyDataSetChanged
        // on it through a non-null assertion.
        containerRecyclerView.adapter = NewsAdapter(this)
        refresh()
        return view
    }

    override fun refresh() {
        // With no argument, or JSON that decodes to null, refresh returns before isLoading(true),
        // so the loading state is left untouched.
        val newsJson = arguments?.getString(NEWS_PARAMS_KEY) ?: return
        val news = BFSerializable.serializer.decodeFromString<BFNews?>(newsJson) ?: return
        isLoading(true)

        // Runs in the fragment's lifecycle scope, and the clearing below happens on the main
        // thread before the fetch, so old entries are not shown during a reload.
        lifecycleScope.launch {
            newsItems.clear()
            items.clear()
            containerRecyclerView.adapter!!.notifyDataSetChanged()
            containerMessage.text = ""

            try {
                val parser = RssParser()
                // Only the download and parse run on the IO dispatcher; the result comes back to
                // the main thread, where the lists are changed.
                val channel: Channel? = withContext(Dispatchers.IO) {
                    // A null stream from downloadUrl makes the non-null assertion throw, and the
                    // catch below turns that into the "No News" message.
                    parser.parse(downloadUrl("${news.networkRssUrl}")!!)
                }
                // A null channel also throws here and is caught, which leaves newsItems empty.
                newsItems.addAll(channel?.items!!)
            } catch (ignore: Exception) {
                // A failed download or parse leaves the list empty
            }

            if (newsItems.isEmpty()) {
                containerMessage.text = "No News"
            } else {
                updateItems()
                containerMessage.text = ""
            }

            containerRecyclerView.adapter!!.notifyDataSetChanged()
            isLoading(false)
        }
    }

    override fun sendViewToFront() {
        super.sendViewToFront()
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.NewsContainer)
    }

    /**
     * Makes a GET request with a 15 second connect timeout and a 10 second read timeout, and
     * returns the response stream for the caller to read. A URL whose connection is not an
     * HttpURLConnection gives null, and a malformed URL throws an IOException subclass.
     */
    @Throws(IOException::class)
    internal fun downloadUrl(urlString: String): InputStream? {
        val url = URL(urlString)
        val connection = url.openConnection() as? HttpURLConnection
        // Start the query
        connection?.readTimeout = 10000
        connection?.connectTimeout = 15000
        connection?.requestMethod = "GET"
        connection?.doInput = true
        connection?.connect()
        return connection?.inputStream
    }

    private fun updateItems() {
        // The linked map keeps dates in the order they first appear, and entries with the same
        // date are merged even when they are not adjacent. For example, feed dates A, B, A give
        // section A with entries 1 and 3, then section B with entry 2. Entries without pubDate
        // share one section with an empty label.
        val newsItemsByDateString = linkedMapOf<String, ArrayList<Item>>() // In order
        for (newsItem in newsItems) {
            val dateFormat = SimpleDateFormat("MMMM dd, yyyy")
            val dateString = newsItem.pubDate?.let { dateFormat.format(it) } ?: ""
            newsItemsByDateString.getOrPut(dateString) { arrayListOf() }.add(newsItem)
        }

        items.clear()
        for ((dateString, newsItemsOfDay) in newsItemsByDateString) {
            // Each header goes just before its entries; getItemViewType maps headers to type 0.
            items.add(CellSectionHeader(label = dateString))
            items.addAll(newsItemsOfDay)
        }
    }

    private fun navigateToNewsUrl(url: Uri) {
        // While navigation is locked, a tap does nothing, and the live linear player is left
        // running.
        if (BFApplication.navigationLocked) return
        parentActivity.disableLiveLinearPlayer()
        val primaryThemeColor =
            arguments?.getInt(PRIMARY_THEME_COLOR_KEY, Color.BLUE) ?: Color.BLUE
        val intent = ConstructIntent.toWebBrowser(parentActivity, primaryThemeColor)
        intent.launchUrl(requireActivity(), url)
    }

    private class NewsAdapter(private val newsCellContainerFragment: NewsCellContainerFragment) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 0 comes from getItemViewType for CellSectionHeader entries; any other type gets
            // a news cell.
            if (viewType == 0) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_cell_section_header, parent, false)
                return CellSectionHeaderViewHolder(view)
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_news, parent, false)
            return NewsViewHolder(view, newsCellContainerFragment)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CellSectionHeaderViewHolder) {
                holder.header = newsCellContainerFragment.items[position] as CellSectionHeader
            }
            // Binds only when the position is inside the list; otherwise the holder keeps its
            // previous item.
            if (holder is NewsViewHolder && position < newsCellContainerFragment.items.size) {
                holder.newsItem = newsCellContainerFragment.items[position] as Item
            }
        }

        override fun getItemCount(): Int {
            return newsCellContainerFragment.items.size
        }

        override fun getItemViewType(position: Int): Int {
            // A position past the end of the list is reported as a news cell, type 1.
            return if (position < newsCellContainerFragment.items.size &&
                newsCellContainerFragment.items[position] is CellSectionHeader
            ) {
                0
            } else {
                1
            }
        }
    }

    private class CellSectionHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val headerTitle = itemView.findViewById<TextView>(R.id.headerTitle)

        var header: CellSectionHeader? = null
            set(value) {
                field = value
                // A null header keeps the previous title text.
                value ?: return
                headerTitle.text = value.label
            }
    }

    private class NewsViewHolder(
        itemView: View,
        private val newsCellContainerFragment: NewsCellContainerFragment) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val newsTitle = itemView.findViewById<TextView>(R.id.newsTitle)
        private val newsImage = itemView.findViewById<ImageView>(R.id.newsImage)

        var newsItem: Item? = null
            set(value) {
                field = value
                if (value != null) {
                    newsTitle.text = value.title
                    // An enclosure URL is used in preference to the image URL. The placeholder is
                    // shown while Glide loads the image.
                    val imageUri = if (value.enclosure != null) value.enclosure?.url else value.image?.url
                    val options = RequestOptions.placeholderOf(R.drawable.default_news_background)
                    Glide.with(itemView.context).load(imageUri).apply(options).into(newsImage)
                } else {
                    // Resets both views so a reused holder does not show an old entry.
                    newsTitle.text = ""
                    newsImage.setImageResource(R.drawable.default_news_background)
                }
            }

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // An entry without a link ignores the tap and sends no analytics event.
            val link = newsItem?.link ?: return
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.News(link))
            newsCellContainerFragment.navigateToNewsUrl(link)
        }
    }
}
