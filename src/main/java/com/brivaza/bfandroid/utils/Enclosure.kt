/*
 * Wraps a single optional Uri; url is null when no link is given.
 */
package com.brivaza.bfandroid.utils

import android.net.Uri

data class Enclosure(
    val url: Uri?
)
