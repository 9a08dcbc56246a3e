package com.brivaza.bfsdk.models.appconfig

/**
 * An entry of the settings menu.
 */
interface BFSetting {
    /**
     * Both non-null: every entry must supply a title and a description.
     */
    val title: String
    val description: String
}
