/*
 * Shows the embedded apps decoded from the fragment's arguments and opens the one the user taps.
 * onCreateView builds the empty-list message from cached content config, installs an adapter that
 * reads the fragment's items list directly, then calls refresh, which decodes the apps, refills
 * items and notifies the adapter. A tap goes from the view holder to navigateToEmbeddedApp, which
 * takes the shared navigation lock, shows that row's spinner, fetches the app's config and builds
 * a content view model before pushing a content container.
 */
package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.clientapi.fetchAppConfigAsync
import com.brivaza.bfsdk.models.appconfig.BFApp
import com.brivaza.bfsdk.models.appconfig.BFEmbeddedApp
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import com.brivaza.bfcommon.APP_PARAMS_KEY
import com.brivaza.bfcommon.VIEW_MODEL_KEY

class EmbeddedAppCellContainerFragment : CellContainerFragment() {

    /**
     * Text shown when the decoded list is empty; refresh reads it, so onCreateView assigns it
     * before calling refresh.
     */
    private var emptyContainerMessage = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The bundle carries no label: the app label comes from the content the "ViewModelKey" names.
        val key = BFSerializable.serializer.decodeFromString<ContentViewModelKey>(requireArguments().getString(VIEW_MODEL_KEY)!!)
        // If the cached content or any link down to appLabelPlural is null, the text is just "No
        // "; with a plural label of "Games" it reads "No Games".
        emptyContainerMessage =
            "No ${ContentViewModelFactory.getCachedDataFromKey(requireContext(), key)?.appConfig?.labels?.appLabelPlural ?: ""}"
        containerRecyclerView.adapter =
            EmbeddedAppAdapter(this)
        refresh()
        return view
    }

    override fun refresh() {
        isLoading(true)
        items.clear()
        val encodedEmbeddedApp = requireArguments().getString(APP_PARAMS_KEY) ?: return
        val embeddedApps =
            BFSerializable.serializer.decodeFromString<BFEmbeddedApp?>(encodedEmbeddedApp)!!
        // Tells the adapter the list is now empty before it is refilled, so its count matches the
        // cleared list.
        containerRecyclerView.adapter!!.notifyDataSetChanged()
        containerMessage.text = ""
        for (item in embeddedApps.embeddedApps) {
            items.add(item)
        }
        // Only the count after refilling decides the message: zero apps shows
        // emptyContainerMessage, one or more clears it.
        containerMessage.text = if (items.count() > 0) "" else emptyContainerMessage
        containerRecyclerView.adapter!!.notifyDataSetChanged()
        isLoading(false)
    }


    /**
     * Keeps no copy of the data: count and binding both read the fragment's items list, so every
     * change there needs a notify call.
     */
    private class EmbeddedAppAdapter(private val embeddedAppCellContainer: EmbeddedAppCellContainerFragment
    ) : RecyclerView.Adapter<EmbeddedAppViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): EmbeddedAppViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_embedded_app, parent, false)
            return EmbeddedAppViewHolder(itemView, embeddedAppCellContainer)
        }

        override fun onBindViewHolder(holder: EmbeddedAppViewHolder, position: Int) {
            if (position < embeddedAppCellContainer.items.size) {
                // Each element of items must be a BFApp; any other type throws a
                // ClassCastException here.
                holder.embeddedApp = embeddedAppCellContainer.items[position] as BFApp
            }
        }

        override fun getItemCount(): Int {
            return embeddedAppCellContainer.items.size
        }
    }

    class EmbeddedAppViewHolder(itemView: View, private val embeddedAppCellContainer: EmbeddedAppCellContainerFragment):
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val embeddedAppTitle: TextView
        private val thumbnailImage: ImageView
        private val loadingIcon: FrameLayout
        /**
         * Binding happens in this setter: a non-null app fills the title and starts a Glide load,
         * while null clears the title and shows the default background.
         */
        var embeddedApp: BFApp? = null
            set(value) {
                field = value
                if (value != null) {
                    embeddedAppTitle.text = value.title
                    // The medium thumbnail is preferred; the large one is used only when the
                    // medium URL is null.
                    val thumbnailUrl = if (value.thumbnailMediumUrl != null) value.thumbnailMediumUrl else value.thumbnailLargeUrl
                    val requestOptions = RequestOptions.placeholderOf(R.drawable.default_embedded_app_background)
                    Glide.with(this.itemView.context).load(thumbnailUrl).apply(requestOptions).into(thumbnailImage)
                } else {
                    embeddedAppTitle.text = ""
                    thumbnailImage.setImageResource(R.drawable.default_embedded_app_background)
                }
            }

        var loading: Boolean = false
            set(value) {
                field = value
                loadingIcon.visibility = if (value) View.VISIBLE else View.INVISIBLE
            }
        init {
            embeddedAppTitle = itemView.findViewById(R.id.embeddedAppTitle)
            thumbnailImage = itemView.findViewById(R.id.thumbnailImage)
            loadingIcon = itemView.findViewById(R.id.loadingIcon)
            itemView.setOnClickListener(this)
        }

        /**
         * The analytics event is sent only for a bound app, but navigation is requested even when
         * embeddedApp is null.
         */
        override fun onClick(v: View?) {
            if (this.embeddedApp != null) {
                BFAnalyticsEventManager.sendEvent(
                    BFAnalytics.Tapped.EmbeddedApp(this.embeddedApp!!)
                )
            }
            embeddedAppCellContainer.navigateToEmbeddedApp(this.embeddedApp, this)
        }
    }

    override fun sendViewToFront() {
        super.sendViewToFront()
        // Sent after the superclass handling, each time this container is brought to the front.
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.EmbeddedAppContainer)
    }

    /**
     * BFApplication.navigationLocked is shared app-wide, so a second tap while a fetch runs
     * returns here with no effect.
     */
    private fun navigateToEmbeddedApp(embeddedApp: BFApp?, childHolder: EmbeddedAppViewHolder)  {
        if (BFApplication.navigationLocked) {
            return
        }

        BFApplication.navigationLocked = true
        childHolder.loading = true
        parentActivity.disableLiveLinearPlayer()
        val bfClient = BFApplication.getClientAPIInstance(requireContext())
        lifecycleScope.launch {
            val appConfig = runCatching {
                // A null embeddedApp throws inside runCatching, so it ends in the failure branch
                // with the failedToLoadAppConfig alert.
                bfClient.fetchAppConfigAsync(embeddedApp!!.srcUrl)
            }
            // A fragment destroyed during the fetch ends here, with no alert.
            if (!isActive) return@launch
            // A Result is either success or failure, so exactly one of this branch and the one
            // below runs.
            if (appConfig.isSuccess) {
                val result = runCatching {
                    ContentViewModelFactory.createAsync(this@EmbeddedAppCellContainerFragment.requireContext(), bfClient, appConfig.getOrThrow())
                }
                if(result.isSuccess) {
                    val viewModel = result.getOrThrow()
                    val fragmentContainerBundle = ConstructFragmentBundle.forContentContainer(viewModel.key,true)
                    val emptyBundle = ConstructFragmentBundle.forEmpty()
                    // The lock and spinner are cleared before the push, and the domain is set from
                    // the new view model only after it.
                    BFApplication.navigationLocked = false
                    childHolder.loading = false
                    parentActivity.pushContent(emptyBundle, fragmentContainerBundle, emptyBundle)
                    BFApplication.setDomainFrom(contentData = viewModel)
                }
                if (result.isFailure) {
                    BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadAppConfig)
                    BFApplication.navigationLocked = false
                    childHolder.loading = false
                }
            }
            if(appConfig.isFailure) {
                BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadAppConfig)
                BFApplication.navigationLocked = false
                childHolder.loading = false
            }
        }
    }
}
