package app.location

import android.content.Context
import com.brivaza.bfsdk.location.abstract_.Locator

/**
 * Locates by the IP address alone, or from nearby Wi-Fi and cell data with IP lookup optional.
 */
interface CloudLocator {
    /**
     * A null result means no location was found, and callers must handle it.
     */
    suspend fun locateByIp(key: String, context: Context): Locator.Info?
    suspend fun triangulate(considerIp: Boolean, key: String, context: Context): Locator.Info?
}
