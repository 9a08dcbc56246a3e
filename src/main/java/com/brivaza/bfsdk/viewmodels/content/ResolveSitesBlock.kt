package com.brivaza.bfsdk.viewmodels.content

import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope

// Resolves the sites listed by the view model's cloud config, or an empty list when it lists none.
internal fun resolveSitesBlock(viewModel: ContentViewModel): suspend CoroutineScope.() -> Unit = {
    val siteIds: ArrayList<Long> = viewModel.vCloud.siteIds ?: ArrayList()
    viewModel.resolveSites(siteIds)
}
