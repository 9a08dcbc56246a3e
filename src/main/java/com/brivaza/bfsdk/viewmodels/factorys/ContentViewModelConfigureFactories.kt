package com.brivaza.bfsdk.viewmodels.factorys

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.viewmodels.BroadcastViewModel
import com.brivaza.bfsdk.viewmodels.content.ContentViewModel

/**
 * Makes a ContentViewModel that configures the content of the whole app.
 */
internal class ContentViewModelConfigureFactory(private val client: BFClient, private val appConfig: BFAppConfig) : ViewModelProvider.Factory {
    /**
     * Unchecked cast: a ContentViewModel is returned whatever modelClass asks for. A caller
     * expecting another class fails with ClassCastException where it uses the result, not here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ContentViewModel(client, appConfig) as T
}

/**
 * Makes a ContentViewModel that configures the search screen's content.
 */
internal class ContentViewModelConfigureForSearchFactory(private val client: BFClient, private val search: BFSearch, private val appConfig: BFAppConfig) : ViewModelProvider.Factory {
    /**
     * Same rule; this uses the search constructor.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ContentViewModel(client, search, appConfig) as T
}

/**
 * Makes a ContentViewModel that configures one site's content.
 */
internal class ContentViewModelConfigureForSiteFactory(private val client: BFClient, private val site: BFSite, private val appConfig: BFAppConfig) : ViewModelProvider.Factory {
    /**
     * Same rule; this uses the site constructor.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ContentViewModel(client, site, appConfig) as T
}

/**
 * Makes the BroadcastViewModel that pages the broadcasts of one domain.
 */
internal class BroadcastViewModelFactory(private val client: BFClient, private val domain: String) : ViewModelProvider.Factory {
    /**
     * Same rule, for BroadcastViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = BroadcastViewModel(client, domain) as T
}
