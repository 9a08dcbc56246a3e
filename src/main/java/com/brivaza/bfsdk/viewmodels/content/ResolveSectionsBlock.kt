package com.brivaza.bfsdk.viewmodels.content

import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope

// Resolves the sections listed by the view model's cloud config, or an empty list when it lists none.
internal fun resolveSectionsBlock(viewModel: ContentViewModel): suspend CoroutineScope.() -> Unit = {
    val sectionIds: ArrayList<Long> = viewModel.vCloud.sectionIds ?: ArrayList()
    viewModel.resolveSections(sectionIds)
}
