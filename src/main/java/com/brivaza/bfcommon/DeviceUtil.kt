/*
 * True if the SDK detects Amazon hardware or the flavor name contains "amazon" or "fire" in any
 * letter case, e.g. "FireTV".
 */
package com.brivaza.bfcommon

import com.brivaza.bfsdk.AmazonQuirks

object DeviceUtil {
    fun isAmazonDevice(buildFlavor: String): Boolean {
        return (
        AmazonQuirks.isAmazonDevice() ||
                buildFlavor.lowercase().contains("amazon") ||
                buildFlavor.lowercase().contains("fire")
                )
    }
}
