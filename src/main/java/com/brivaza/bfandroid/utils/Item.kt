/*
 * Holds one feed item as built by the RSS parser; any field may be null.
 */
package com.brivaza.bfandroid.utils

import android.net.Uri
import java.util.Date

data class Item(
    val title: String?,
    val link: Uri?,
    val pubDate: Date?,
    val enclosure: Enclosure?,
    val image: Image?)
