package com.brivaza.bfsdk

import android.os.Build

object AmazonQuirks {
    /**
     * The match ignores case, so "AMAZON" and "amazon" also count.
     */
    fun isAmazonDevice(): Boolean = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
}
