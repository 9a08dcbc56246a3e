/*
 * A tappable menu row; link rows carry only a Uri, and setting rows carry only a BFSetting.
 */
package com.brivaza.bfandroid.ui.fragment

import android.net.Uri
import com.brivaza.bfsdk.models.appconfig.BFSetting

internal class MenuItem(
    title: String,
    val link: Uri?,
    val setting: BFSetting?
) : MenuBaseItem(title)
