/*
 * Converts Android Wi-Fi scan results into WifiAccessPoint values, in input order. Each value
 * keeps the BSSID and signal level, and gets an age in milliseconds and a channel derived from the
 * frequency.
 */
package app.location

import android.net.wifi.ScanResult
import android.os.SystemClock
import com.brivaza.bfsdk.location.WifiAccessPoint
import org.json.JSONException

fun LocationSettings.toAccessPoints(accessPoints: List<ScanResult>): List<WifiAccessPoint> {
    val wifis = mutableListOf<WifiAccessPoint>()
    // Age is elapsedRealtime in ms minus the scan timestamp (µs since boot) divided by 1000,
    // floored at 0. For example, at 50000 ms with a timestamp of 48000000 µs, the age is 2000.
    accessPoints.forEach {
        try {
            wifis.add(
                WifiAccessPoint(
                    macAddress = it.BSSID,
                    signalStrength = it.level,
                    age = (SystemClock.elapsedRealtime() - it.timestamp / 1000).toInt().coerceAtLeast(0),
                    channel = frequencyToChannel(it.frequency)
                )
            )
        } catch (e: JSONException) {
        }
    }
    return wifis.toList()
}

// Maps a Wi-Fi frequency in MHz to its channel number.
fun LocationSettings.frequencyToChannel(freq: Int): Int = when {
    freq == 2484 -> 14
    // Below 2484 MHz the channel is (freq-2407)/5, so 2412 gives 1. Higher frequencies use
    // freq/5-1000, so 5180 gives 36.
    freq < 2484 -> (freq - 2407) / 5
    else -> freq / 5 - 1000
}
