package com.brivaza.bfandroid.ui.fragment

import android.net.Uri

/**
 * Holds a link for browser entries, or a setting for settings entries.
 */
internal class MenuItem(
    title: String,
    val link: Uri?,
    val setting: com.brivaza.bfsdk.models.appconfig.BFSetting?
) : MenuBaseItem(title)
