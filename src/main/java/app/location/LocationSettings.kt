package app.location

import android.content.Context
import com.brivaza.bfsdk.location.WifiAccessPoint

/**
 * Gives the visible Wi-Fi access points.
 */
interface LocationSettings {
    /**
     * This suspends, so it can only be called from a coroutine or another suspend function.
     */
    suspend fun scanAccessPoints(context: Context): List<WifiAccessPoint>
}
