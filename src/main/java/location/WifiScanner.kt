/*
 * Returns nearby Wi-Fi access points as a WifiAccessPoint list. From Android P onward it returns
 * the manager's latest scan results directly and starts no scan. Before P it registers a receiver
 * for the scan-results broadcast, arms a nine-second timer and starts a scan. It then suspends
 * until WifiScanReceiver or EmptyResultTimeout resumes it.
 */
package location

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import app.location.LocationSettings
import app.location.toAccessPoints
import com.brivaza.bfsdk.location.WifiAccessPoint
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import telverex.CountdownTimer

class WifiScanner(
    private val wifiManager: WifiManager?
) : LocationSettings {

    companion object {
        @JvmStatic
        fun getTimeout(owner: WifiScanner): CountdownTimer? = owner.timeout

        @JvmStatic
        fun getWifiManager(owner: WifiScanner): WifiManager? = owner.wifiManager
    }

    /**
     * This filter matches the broadcast sent when scan results become available.
     */
    private val scanFilter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)

    /**
     * This is set only on the pre-P path.
     */
    private var timeout: CountdownTimer? = null

    fun mapSignals(results: List<ScanResult>): List<WifiAccessPoint> = toAccessPoints(results)

    override suspend fun scanAccessPoints(context: Context): List<WifiAccessPoint> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A missing manager or no results gives an empty list.
            val signalList = wifiManager ?.scanResults
            if (signalList == null) emptyList() else mapSignals(signalList)
        }
        else {
            suspendCoroutine { continuation ->
                val receiver = WifiScanReceiver(this, continuation)
                // The receiver is registered on the application context, the same context later
                // used to unregister it.
                context.applicationContext
                    .registerReceiver(receiver, scanFilter)
                // Give up on the scan after 9 seconds
                timeout = CountdownTimer(
                    9000L,
                    -2L, EmptyResultTimeout(continuation, context.applicationContext, receiver)
                )
                // A missing manager or a refused scan resumes at once with an empty list; the
                // receiver and the nine-second timer are released first, so they cannot resume
                // again.
                if (wifiManager == null || !wifiManager.startScan()) {
                    context.applicationContext.unregisterReceiver(receiver)
                    timeout?.stop()
                    continuation.resume(emptyList())
                }
            }
        }
    }
}
