/*
 * Three configuration modes for a content view model, each serialized under the lowercase name
 * given by @SerialName.
 */
package com.brivaza.bfsdk.viewmodels.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ContentViewModelConfigureType {
    @SerialName("normal")
    Normal,
    @SerialName("for_site")
    ForSite,
    @SerialName("for_search")
    ForSearch
}
