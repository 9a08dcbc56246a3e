/*
 * Error cases a content view model can report; extending Throwable lets them be thrown or passed
 * as failures.
 */
package com.brivaza.bfsdk.viewmodels.content

sealed class ContentViewModelError : Throwable() {
    /**
     * Only this case carries a message; the other cases are singleton objects, so they match by
     * identity.
     */
    data class FailedToLoadViewModel(override val message: String?) : ContentViewModelError()
    object FailedToLoadSections : ContentViewModelError()
    object FailedToLoadSites : ContentViewModelError()
    object FailedToLoadPlayLists : ContentViewModelError()
    object FailedToConfigureForSearch : ContentViewModelError()
    object FailedToConfigureForSite : ContentViewModelError()
    object FailedToConfigure : ContentViewModelError()
}
