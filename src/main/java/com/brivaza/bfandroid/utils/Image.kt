/*
 * Holds a single optional Uri for an image; url may be null.
 */
package com.brivaza.bfandroid.utils

import android.net.Uri

data class Image(
    val url: Uri?
)
